package io.didomi.sdk.ui.helpers;

import io.didomi.sdk.Log;

/**
 * Helper class to measure and print elapsed time
 */
public final class TimeMeasure {

    public static final TimeMeasure INSTANCE = new TimeMeasure();

    private TimeMeasure() {
    }

    /**
     * These are shared by every caller. Only start resets both values; measure moves only
     * lastMeasureTime.
     */
    private static long startTime = 0L;
    private static long lastMeasureTime = 0L;

    /**
     * Logs the time elapsed since the last measurement and since the measurement start
     */
    public static final void measure(String message) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
        // If start was never called, both values are still 0, so each difference shows
        // milliseconds since the epoch.
        long currentTime = System.currentTimeMillis();
        Log.d("TIME MEASUREMENT - " + (currentTime - lastMeasureTime) + "ms since last measure - " + (currentTime - startTime) + "ms since start -- Log : " + message);
        lastMeasureTime = currentTime;
    }

    /**
     * When bit 0 of i is set, str is replaced by the default message. obj is ignored.
     */
    public static void start(String str, int i, Object obj) {
        if ((i & 1) != 0) {
            str = "Starting time measure";
        }
        start(str);
    }

    /**
     * Starts the time measurement and resets the previous measurements
     */
    public static final void start(String message) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
        long currentTime = System.currentTimeMillis();
        startTime = currentTime;
        lastMeasureTime = currentTime;
        Log.d("TIME MEASUREMENT - " + message);
    }

    public static final void start() {
        start(null, 1, null);
    }

}
