package app.notification;

import android.os.Bundle;

/**
 * The mailbox's metadata the application keeps: the greeting types it allows, e.g.
 * "personal,voiceSignature,busyGreeting".
 */
public class Metadata extends Notification2 {
    public static Metadata create(String metadataValue) {
        Bundle bundle = new Bundle();
        bundle.putString("metadata_value", metadataValue);
        return new Metadata(bundle);
    }

    private Metadata(Bundle bundle) {
        super("com.orange.labs.uk.omtp.notification.METADATA_ACTION", bundle);
    }
}
