package com.orange.settings.about;

import com.orange.vvm.R;

/**
 * Attributes read from the about container's XML tag.
 */
public final class StyleableRes {

    public static final int[] attributes = R.styleable.ESSAboutContainerFragment;
    public static final int layoutMode = R.styleable.ESSAboutContainerFragment_layoutMode;
}
