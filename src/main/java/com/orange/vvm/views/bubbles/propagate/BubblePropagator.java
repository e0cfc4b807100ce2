package com.orange.vvm.views.bubbles.propagate;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.orange.vvm.Styleables;
import com.orange.vvm.util.Logger2;
import com.orange.vvm.views.bubbles.Bubble;
import com.orange.vvm.views.bubbles.BubbleView;

import java.util.ArrayList;

public class BubblePropagator extends BubbleView {
    private static final Logger2 LOG = Logger2.forClass(BubblePropagator.class);

    private final int offset;

    public BubblePropagator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.android_view_View);
        offset = typedArray.getDimensionPixelOffset(2, 0);
        typedArray.recycle();
    }

    @Override
    protected void layoutBubbles() {
        LOG.info("create bubbles");
        int nb_bubbles = Bubble.randomInRange(20, 25);
        bubbles = new ArrayList<Bubble>(nb_bubbles);

        getLayoutParams();
        int center_x = width/2;
        int center_y = (height + offset)/2;
        while (nb_bubbles > 0) {
            PropagatingBubble bubble = new PropagatingBubble(getContext(), center_x, center_y, paint);
            bubbles.add(bubble);
            nb_bubbles -= 1;
        }
    }

    public void setPropagation(boolean value) {
        for (Bubble b : bubbles) {
            PropagatingBubble bubble = (PropagatingBubble) b;
            bubble.setPropagating(value);
        }
    }
}
