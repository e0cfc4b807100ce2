package com.orange.vvm;

/** The attribute sets the custom views read (see res/values/attrs.xml for the index order). */
public final class Styleables {
    public static final int[] buttonWithRoundedProgressBar = R.styleable.ButtonWithRoundedProgressBar;
    public static final int[] bubbleView = R.styleable.BubbleView;
    public static final int[] android_view_View = R.styleable.BubblePropagator;

    private Styleables() {
    }
}
