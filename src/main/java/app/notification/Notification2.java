package app.notification;

import android.os.Bundle;

/**
 * Base of the stack's notifications: holds the broadcast action and its extras.
 */
public class Notification2 implements Notification {

    private final String action;
    private final Bundle extras;

    public Notification2(String action, Bundle extras) {
        this.action = action;
        this.extras = extras;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[action=" + action + ", extras=" + extras + "]";
    }
}
