/*
 * Abstract SurfaceView hosting a bubble animation, where subclasses fill bubbles in layoutBubbles
 * using width and height. Surface callbacks drive a BubbleThread. Creation starts a new thread. A
 * change stores the size, lays out the bubbles and, when the animated attribute is set, hands the
 * list over. Destruction stops and joins the thread. pauseAnimation and resumeAnimation toggle
 * drawing on the current thread, and do nothing before the first surface exists.
 */
package com.orange.vvm.views.bubbles;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import com.orange.vvm.R;
import com.orange.vvm.Styleables;
import com.orange.vvm.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public abstract class BubbleView extends SurfaceView implements SurfaceHolder.Callback {

    private static final Logger2 LOG = Logger2.forClass(BubbleView.class);

    protected SurfaceHolder holder;
    private BubbleThread thread;
    private List<Bubble> handedBubbles;

    protected List<Bubble> bubbles = new ArrayList<>();

    protected int width = 600;
    /**
     * Default size used until surfaceChanged reports the real one.
     */
    protected int height = 800;

    private int backgroundColor;
    private boolean animated = false;
    private final boolean enabled = false;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {

        backgroundColor = ContextCompat.getColor(context, android.R.color.white);

        // surface
        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(this);

        // 2D rendering
        paint.setColor(ContextCompat.getColor(context, R.color.main_orange));
        paint.setStyle(Paint.Style.FILL);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.bubbleView);

            // Attribute index 0 sets animated and index 1 sets the background color, which stays
            // white when unset.
            animated = a.getBoolean(0, false);
            backgroundColor = a.getColor(1, ContextCompat.getColor(context, android.R.color.white));

            a.recycle();
        }
    }

    public void pauseAnimation() {
        if (thread != null) {
            thread.setPaused(true);
        }
    }

    public void resumeAnimation() {
        if (thread != null) {
            thread.setPaused(false);
            // The list is handed over when the thread has none yet or holds an older list. An
            // empty list counts as none.
            if (!thread.hasBubbles() || handedBubbles != bubbles) {
                thread.setBubbles(bubbles);
                handedBubbles = bubbles;
            }
        }
    }

    abstract protected void layoutBubbles();

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.width = width;
        this.height = height;
        layoutBubbles();
        if (animated) {
            // thread is non-null here because surfaceCreated comes before surfaceChanged.
            thread.setBubbles(bubbles);
            handedBubbles = bubbles;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Start the thread that will make the animation alive

        thread = new BubbleThread(this.holder, backgroundColor);

        thread.setRunning(true);
        thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (thread != null) {
            boolean retry = true;
            // The loop stops only after its current sleep, so join can wait up to about 200 ms.
            // The surface must not be drawn to once this callback returns, hence the wait.
            thread.setRunning(false);
            while (retry) {
                try {
                    thread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    // we will try it again and again...
                    LOG.error("surface destroyed error=" + e.getMessage());
                }
            }
        }
    }
}
