/*
 * Builds PROVIDER notifications that carry only an error cause, chosen from the device's current
 * airplane-mode and SIM state. create() runs this check on a fresh Builder and builds at once.
 * Unlike the channel notifications, it sets no connectivity status.
 */
package app.notification;

import android.content.Context;
import android.os.Bundle;
import app.telephony.ConnectivityInfo;

public class Provider extends Notification2 {
    /**
     * Checks run in order: airplane mode, SIM absent, SIM not ready, otherwise UNKNOWN. For
     * example, a SIM that is present but not ready, with airplane mode off, gives SIM_NOT_READY.
     * Returns the same builder it was given.
     */
    private static Provider.Builder applyNetworkState(Context context, Provider.Builder builder) {
        ConnectivityInfo networkInfo = new ConnectivityInfo(context);
        if (networkInfo.isAirplaneMode()) {
            builder.errorCause(Notification.ErrorCause.AIRPLANE);
        } else if (networkInfo.isSimAbsent()) {
            builder.errorCause(Notification.ErrorCause.SIM_ABSENT);
        } else if (!networkInfo.isSimReady()) {
            builder.errorCause(Notification.ErrorCause.SIM_NOT_READY);
        } else {
            builder.errorCause(Notification.ErrorCause.UNKNOWN);
        }
        return builder;
    }

    public static Provider create(Context context) {
        Provider.Builder builder = new Provider.Builder();
        applyNetworkState(context, builder);
        return builder.build();
    }

    private Provider(Bundle bundle) {
        super("com.orange.labs.uk.omtp.notification.PROVIDER", bundle);
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Provider build() {
            return new Provider(bundle);
        }

        public Provider.Builder errorCause(Notification.ErrorCause errorCause) {
            bundle.putInt("error_cause", errorCause.ordinal());
            return this;
        }
    }
}
