package io.didomi.sdk.exceptions;

/**
 * Thrown by the consent facade when it is used before its configuration has loaded. Unchecked:
 * callers catch it where they call the facade, and the facade's getters are also used outside
 * such blocks.
 */
public class DidomiNotReadyException extends RuntimeException {
    public DidomiNotReadyException() {
        super("Didomi SDK is not ready. Use the onReady callback to access this method.");
    }
}
