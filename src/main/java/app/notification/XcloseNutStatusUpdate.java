/*
 * Builds XCLOSE_NUT_STATUS_UPDATE notifications that carry one boolean under
 * xclose_nut_status_key.
 */
package app.notification;

import android.os.Bundle;

public class XcloseNutStatusUpdate extends Notification2 {
    protected XcloseNutStatusUpdate(Bundle bundle) {
        super("com.orange.labs.uk.omtp.notification.XCLOSE_NUT_STATUS_UPDATE", bundle);
    }

    public static XcloseNutStatusUpdate create() {
        // create() always sets the flag to true. A false value can only come from using the
        // Builder directly, and skipping the setter leaves the key absent.
        return new Builder().setXcloseNutStatus(true).build();
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public XcloseNutStatusUpdate build() {
            return new XcloseNutStatusUpdate(bundle);
        }

        public Builder setXcloseNutStatus(boolean value) {
            bundle.putBoolean("xclose_nut_status_key", value);
            return this;
        }
    }
}
