package com.orange.vvm.views.bubbles.floating;

import android.content.Context;
import android.graphics.Paint;

import com.orange.vvm.util.VoicemailUtils;
import com.orange.vvm.views.bubbles.Bubble;

public class FloatingBubble extends Bubble {

    private final int period;
    private final int range;
    private final int origin;
    private boolean ascending;

    public FloatingBubble(Context ctx, int x, int y, Paint paint) {
        super(x, y, paint);
        radius = VoicemailUtils.dpToPx(ctx, randomInRange(80, 110));

        int pas_de_rafraichissement = VoicemailUtils.dpToPx(ctx, 1) != 0 ? VoicemailUtils.dpToPx(ctx, 1) : 1;
        period = Math.max(1, randomInRange(5, 2)/pas_de_rafraichissement);
        origin = y;
        alpha = randomInRange(0x33, 0x66);
        range = VoicemailUtils.dpToPx(ctx, randomInRange(10, 50));
        ascending = Math.random() < 0.5;
    }

    @Override
    public void update(int frame_index) {
        if (frame_index % period == 0) {
            y += ascending ? 1 : -1;
            if (Math.abs(origin - y) > range) {
                ascending = !ascending;
            }

            double rand = Math.random();
            if (rand < 0.05) {
                radius -= 1;
            }
            else if (rand < 0.1) {
                radius += 1;
            }
        }
    }
}
