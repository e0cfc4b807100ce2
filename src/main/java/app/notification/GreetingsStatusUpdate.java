/*
 * Builds GREETINGS_STATUS_UPDATE notifications that carry only a sync item's ordinal. create()
 * returns the Builder and leaves build() to the caller.
 */
package app.notification;

import android.os.Bundle;
import app.greeting.SyncItem;

public class GreetingsStatusUpdate extends Notification2 {
    public static GreetingsStatusUpdate.Builder create(SyncItem syncItem) {
        return new GreetingsStatusUpdate.Builder()
                .greetingUpdateType(syncItem);
    }

    private GreetingsStatusUpdate(Bundle bundle) {
        super("com.orange.labs.uk.omtp.notification.GREETINGS_STATUS_UPDATE", bundle);
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public GreetingsStatusUpdate build() {
            return new GreetingsStatusUpdate(bundle);
        }

        public GreetingsStatusUpdate.Builder greetingUpdateType(SyncItem syncItem) {
            // Uses the same greeting_update_type key as GreetingsError, so a receiver reads the
            // sync item the same way for both actions.
            bundle.putInt("greeting_update_type", syncItem.ordinal());
            return this;
        }
    }
}
