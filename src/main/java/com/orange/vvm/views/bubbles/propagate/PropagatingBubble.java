package com.orange.vvm.views.bubbles.propagate;

import android.content.Context;
import android.graphics.Paint;

import com.orange.vvm.util.VoicemailUtils;
import com.orange.vvm.views.bubbles.Bubble;

public class PropagatingBubble extends Bubble {
    private final Context context;
    private final int startX, startY;
    private boolean propagating = true;

    private int stepInterval, delayFrames, velocityX, velocityY;

    public PropagatingBubble(Context context, int x, int y, Paint paint) {
        super(x, y, paint);
        this.context = context;
        startX = x;
        startY = y;
        reset();
    }

    private void reset() {
        x = startX;
        y = startY;
        radius = VoicemailUtils.dpToPx(context, randomInRange(50, 70));
        alpha = randomInRange(0x33, 0x66);

        int min = VoicemailUtils.dpToPx(context, -2);
        int max = VoicemailUtils.dpToPx(context, 2);

        velocityX = randomInRange(min, max);
        velocityY = randomInRange(min, max);

        int step = VoicemailUtils.dpToPx(context, 1) != 0 ? VoicemailUtils.dpToPx(context, 1) : 1;
        stepInterval = Math.max(1, randomInRange(4, 2)/step);
        delayFrames = randomInRange(1, 120);
    }

    @Override
    public void update(int frame_index) {
        if (delayFrames > 0) {
            delayFrames -= 1;
        }
        else if (frame_index % stepInterval == 0) {
            x += velocityX;
            y += velocityY;

            if (radius > 0) {
                radius -= 1;
            }

            if (radius == 0 && propagating) {
                reset();
            }
        }
    }

    public void setPropagating(boolean value) {
        propagating = value;
    }
}
