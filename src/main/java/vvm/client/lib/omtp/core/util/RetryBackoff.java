package vvm.client.lib.omtp.core.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The wait before an attempt of an operation allowed {@link #ATTEMPTS} attempts: none before the
 * first, then one more second for each attempt already used.
 */
public final class RetryBackoff {

    public static final int ATTEMPTS = 3;
    private static final long STEP_MS = 1000L;

    private RetryBackoff() {
    }

    /**
     * @param remainingAttempts the attempts left, this one included
     */
    public static void pause(AtomicInteger remainingAttempts) {
        int used = ATTEMPTS - remainingAttempts.get();
        if (used <= 0) {
            return;
        }
        try {
            Thread.sleep(STEP_MS * used);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
