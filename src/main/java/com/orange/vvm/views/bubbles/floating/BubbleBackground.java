package com.orange.vvm.views.bubbles.floating;

import android.content.Context;
import android.util.AttributeSet;

import com.orange.vvm.views.bubbles.Bubble;
import com.orange.vvm.views.bubbles.BubbleView;

import java.util.ArrayList;

public class BubbleBackground extends BubbleView {
    public BubbleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void layoutBubbles() {
        bubbles = new ArrayList<>();

        int rect_width = width/2;
        int rect_height = height/3;
        for (int indice_x = 0; indice_x < 2; indice_x += 1) {
            for (int indice_y = 0; indice_y < 3; indice_y += 1) {
                for (int count = Bubble.randomInRange(1, 2); count > 0; count -= 1) {
                    FloatingBubble bubble = createBubble(indice_x*rect_width, rect_width, indice_y*rect_height, rect_height);
                    bubbles.add(bubble);
                }
            }
        }
    }

    private FloatingBubble createBubble(int origin_x, int width, int origin_y, int height) {
        double x = origin_x + Math.random() * width;
        double y = origin_y + Math.random() * height;
        return new FloatingBubble(getContext(), (int) x, (int) y, paint);
    }
}
