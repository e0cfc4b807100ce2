package com.orange.vvm.views.bubbles;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A bubble drawn as a circle.
 */
public abstract class Bubble {
    protected int x = 0;
    protected int y = 0;
    protected int radius = 100;
    protected int alpha = 255;

    private final Paint paint;

    /**
     * Create a new bubble centered on the given point, drawn with the given paint
     */
    public Bubble(int x, int y, Paint paint) {
        // Point to the center of the bubble
        this.x = x;
        this.y = y;
        this.paint = paint;
    }

    public static int randomInRange(int lowerBound, int upperBound) {
        // Rounding makes both bounds reachable. For example, (0, 10) yields 0 to 10, with each end
        // half as likely as an inner value.
        return (int) (lowerBound + Math.round(Math.random() * (upperBound - lowerBound)));
    }

    abstract public void update(int frameCount);

    public void draw(Canvas canvas) {
        // Alpha is set on every draw because the paint is passed in and not owned by this bubble.
        paint.setAlpha(alpha);
        canvas.drawCircle(x, y, radius, paint);
    }
}
