/*
 * Event holding one string set at construction; EventBus routes it to syncDone.
 */
package io.didomi.sdk.event;

public final class SyncDoneEvent extends Event {
    private String value;

    public SyncDoneEvent(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
