/*
 * Draws a circular progress ring around an image button. A stroke arc whose sweep follows
 * setProgress is drawn over a transparent oval, and the button's own image is drawn on top, inside
 * padding equal to the stroke width.
 */
package com.orange.vvm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.orange.vvm.R;
import com.orange.vvm.Styleables;
import com.orange.vvm.util.Logger2;

public class ButtonWithRoundedProgressBar extends AppCompatImageButton {

    private static final Logger2 LOG = Logger2.forClass(ButtonWithRoundedProgressBar.class);

    private final int strokeWidth;
    private final Paint backgroundPaint;
    private final Paint arcPaint;
    private float progress = 0;

    public ButtonWithRoundedProgressBar(final Context context, AttributeSet attrs) {
        super(context, attrs);

        arcPaint = new Paint() {
            {
                setDither(true);
                setStyle(Paint.Style.STROKE);
                setColor(ContextCompat.getColor(context, R.color.main_orange));
                setAntiAlias(true);
                setAlpha(255);
            }
        };
        backgroundPaint = new Paint() {
            {
                setStyle(Paint.Style.FILL);
                setColor(Color.TRANSPARENT);
            }
        };

        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.buttonWithRoundedProgressBar);
        // Stroke width comes from the first styleable attribute and defaults to 20 px when absent.
        strokeWidth = a.getDimensionPixelSize(0, 20);
        a.recycle();
        arcPaint.setStrokeWidth(strokeWidth);

        setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final RectF rect = new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        // Progress is a fraction: 0.25 gives a 90 degree sweep and 1 gives a full ring. Values are
        // not clamped.
        float arcSweep = 360f * progress;

        canvas.drawOval(rect, backgroundPaint);
        // A start angle of 269 sits just before the top of the oval, since canvas angles run
        // clockwise from three o'clock.
        canvas.drawArc(rect, 269.0f, arcSweep, false, arcPaint);

        super.onDraw(canvas);
    }

    public void setProgress(float f) {
        LOG.info("set progress = " + f);
        progress = f;
        invalidate();
    }

    public void setProgressAlpha(int a) {
        // There is no invalidate here, so the new alpha only shows at the next draw.
        arcPaint.setAlpha(a);
    }

}
