/*
 * Builds MESSAGE notifications that describe a message through optional extras: id, sender, time,
 * duration and a new-deposit flag. The constructor is protected, so subclasses can reuse this
 * action.
 */
package app.notification;

import android.os.Bundle;

public class Message2 extends Notification2 {
    protected Message2(Bundle bundle) {
        super("com.orange.labs.uk.omtp.notification.MESSAGE", bundle);
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Message2 build() {
            return new Message2(bundle);
        }

        /**
         * Returns void, so it cannot be part of a setter chain; call it on the builder separately
         * before build().
         */
        public void markNewMessageDeposited() {
            bundle.putBoolean("new_message_deposited", true);
        }

        public Builder setDuration(long value) {
            bundle.putLong("duration", value);
            return this;
        }

        public Builder setSender(String value) {
            bundle.putString("sender", value);
            return this;
        }

        public Builder setTime(long value) {
            bundle.putLong("time", value);
            return this;
        }

        public Builder setId(String value) {
            bundle.putString("id", value);
            return this;
        }
    }
}
