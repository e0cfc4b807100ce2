package com.orange.labs.uk.omtp.sync;

import app.greeting.SyncItem;
import app.voicemail.greeting.GreetingData;

/**
 * A fetch or greeting operation with the server failed. For a greeting operation it names the
 * greeting and the kind of change; both are null for a voicemail fetch.
 */
public class VvmFetchingException extends Exception {

    private final SyncItem syncItem;
    private final GreetingData greetingData;

    public VvmFetchingException(String message) {
        this(message, null, null);
    }

    public VvmFetchingException(String message, SyncItem syncItem, GreetingData greetingData) {
        super(message);
        this.syncItem = syncItem;
        this.greetingData = greetingData;
    }

    public SyncItem getSyncItem() {
        return syncItem;
    }

    public GreetingData getGreetingData() {
        return greetingData;
    }
}
