/*
 * Render loop for a SurfaceView. While running, it wakes about every 100 ms, locks the holder's
 * canvas, clears it to the background color, then updates and draws each bubble with a shared
 * frame counter. Other threads write running and paused, and the loop reads them through volatile
 * fields. setBubbles swaps the list under the holder's lock, which is also held while a frame is
 * drawn, so a swap never lands mid-frame.
 */
package com.orange.vvm.views.bubbles;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.orange.vvm.util.Logger2;

import java.util.List;

public class BubbleThread extends Thread {

    private static final Logger2 LOG = Logger2.forClass(BubbleThread.class);

    private final SurfaceHolder surfaceHolder;
    private final int backgroundColor;

    private List<Bubble> bubbles;
    private volatile boolean running = false;
    private volatile boolean paused;
    private int frameCount = 0;

    public BubbleThread(SurfaceHolder surfaceHolder, int backgroundColor) {
        this.surfaceHolder = surfaceHolder;
        this.backgroundColor = backgroundColor;
    }

    private void drawFrame(Canvas canvas) {
        if (canvas != null) {
            // The counter runs from 1 to 1001 and then wraps to 0: once it is 1001 the test
            // passes, and the next frame gets 0.
            frameCount = frameCount > 1000 ? 0 : frameCount + 1;

            // clear screen
            canvas.drawColor(backgroundColor);

            if (bubbles != null) {
                // draw bubbles
                for (Bubble g : bubbles) {
                    g.update(frameCount);
                    g.draw(canvas);
                }
            }
        }
    }

    public boolean hasBubbles() {
        return bubbles != null && bubbles.size() > 0;
    }

    public void setBubbles(List<Bubble> bubbles) {
        synchronized (surfaceHolder) {
            this.bubbles = bubbles;
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        Canvas c;
        while (running) {
            try {
                sleep(100L);
            } catch (Exception e) {
                LOG.error("error in thread while in pause=" + e.getMessage());
            }

            // in paused state, sleeping the thread during a given period to avoid drawing
            if (paused) {
                // While paused, each pass sleeps about 200 ms in total and skips drawing.
                try {
                    sleep(100L);
                } catch (Exception e) {
                    LOG.error("error in thread while in pause=" + e.getMessage());
                }
                continue;
            }

            c = null;
            try {
                c = surfaceHolder.lockCanvas(null);
                synchronized (surfaceHolder) {
                    drawFrame(c);
                }
            } finally {
                if (c != null) {
                    // Posted in finally so the canvas is released even if drawing throws.
                    // lockCanvas can return null when the surface is not ready, hence the check.
                    surfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }
    }

}
