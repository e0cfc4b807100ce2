package app.voicemail.greeting;

import app.voicemail.callback.Callback;

/**
 * The greeting operations with the mailbox.
 */
public interface GreetingManager {

    /**
     * Makes this greeting the active one on the mailbox.
     */
    void setGreeting(GreetingData greetingData);

    /**
     * Asks the mailbox which greetings it supports; the answer goes to the callback.
     */
    void fetchSupportedGreetings(Callback<String> callback);
}
