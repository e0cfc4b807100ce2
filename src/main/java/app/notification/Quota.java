/*
 * Builds QUOTA notifications that hold a single int quota value, stored as given with no range
 * check.
 */
package app.notification;

import android.os.Bundle;

public class Quota extends Notification2 {
    /**
     * Declared to return Notification, which compiles only because Quota is a Notification subtype
     * through Notification2.
     */
    public static Notification create(int quotaValue) {
        return new Builder()
                .quotaValue(quotaValue)
                .build();
    }

    private Quota(Bundle bundle) {
        super("com.orange.labs.uk.omtp.notification.QUOTA", bundle);
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Quota build() {
            return new Quota(bundle);
        }

        public Builder quotaValue(int quotaValue) {
            bundle.putInt("quota_value", quotaValue);
            return this;
        }
    }
}
