/*
 * FrameLayout that paints a drawable, read from its styleable attributes, over the four strips
 * given by the system window insets. fitSystemWindows keeps a copy of the insets, enables drawing
 * only when a drawable exists, schedules a redraw and notifies the optional callback. draw then
 * paints the strips over the children. Attaching and detaching link the drawable's callback to
 * this view.
 */
package com.orange.vvm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.orange.vvm.R;

/**
 * A FrameLayout that draws a drawable over the system window insets
 */
public class OverStatusBarFrameLayout extends FrameLayout {

    private Drawable insetDrawable;
    private Rect insets;
    private Rect drawBounds = new Rect();
    private InsetsCallback insetsCallback;

    public OverStatusBarFrameLayout(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public OverStatusBarFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);

    }

    public OverStatusBarFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);

    }

    /**
     * Reads the drawable at styleable index 0. Drawing stays off until fitSystemWindows supplies
     * insets.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.OverStatusBarFrameLayout, defStyle, 0);
        if (attributes != null) {
            insetDrawable = attributes.getDrawable(0);
            attributes.recycle();
            setWillNotDraw(true);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int w = getWidth();
        int h = getHeight();

        if (insets != null && insetDrawable != null) {
            int count = canvas.save();
            // Offsetting by the scroll position keeps the strips pinned to the view's edges while
            // its content scrolls.
            canvas.translate(getScrollX(), getScrollY());

            // Top
            drawBounds.set(0, 0, w, insets.top);
            insetDrawable.setBounds(drawBounds);
            insetDrawable.draw(canvas);

            // Bottom
            drawBounds.set(0, h - insets.bottom, w, h);
            insetDrawable.setBounds(drawBounds);
            insetDrawable.draw(canvas);

            // Left
            drawBounds.set(0, insets.top, insets.left, h - insets.bottom);
            insetDrawable.setBounds(drawBounds);
            insetDrawable.draw(canvas);

            // Right
            drawBounds.set(w - insets.right, insets.top, w, h - insets.bottom);
            insetDrawable.setBounds(drawBounds);
            insetDrawable.draw(canvas);

            canvas.restoreToCount(count);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insetsRect) {
        // A copy is stored so that later changes to the passed Rect do not alter the saved insets.
        insets = new Rect(insetsRect);
        setWillNotDraw(insetDrawable == null);
        ViewCompat.postInvalidateOnAnimation(this);
        if (insetsCallback != null) {
            insetsCallback.onInsetsChanged(insetsRect);
        }
        // Returning true marks the insets as consumed by this view.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (insetDrawable != null) {
            // Lets invalidations of the drawable redraw this view; the callback is cleared on
            // detach so the drawable no longer refers to the detached view.
            insetDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (insetDrawable != null) {
            insetDrawable.setCallback(null);
        }
    }

    public void setOnInsetsCallback(InsetsCallback callback) {
        insetsCallback = callback;
    }
}
