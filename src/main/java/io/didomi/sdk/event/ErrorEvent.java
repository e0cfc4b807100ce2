/*
 * Error event carrying one message string, which EventBus passes to error.
 */
package io.didomi.sdk.event;

public final class ErrorEvent extends Event {
    private String message;

    public ErrorEvent(String message) {
        this.message = message;
    }

    public final String getMessage() {
        return message;
    }
}
