package app.voicemail.sync;

import app.voicemail.greeting.GreetingData;
import app.voicemail.greeting.GreetingStore;

import java.io.File;

/**
 * The device side of a greeting sync: the greeting files it uploads from and fetches into, and
 * the greeting the device knows as active on the mailbox.
 */
public final class SyncOptions {

    private final GreetingStore greetingStore;

    public SyncOptions(GreetingStore greetingStore) {
        this.greetingStore = greetingStore;
    }

    public File getGreetingFile(GreetingData greetingData) {
        return new File(greetingStore.getPath(greetingData));
    }

    public void setCurrentGreeting(GreetingData greetingData) {
        greetingStore.setCurrentGreeting(greetingData);
    }
}
