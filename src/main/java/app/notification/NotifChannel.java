/*
 * Builds NOTIF_CHANNEL notifications that report the channel's state through a connectivity status
 * and, for failures, an error cause, both stored as enum ordinals. Factories cover restored
 * connectivity, a waiting message, timeout and no connectivity. Only the no-connectivity path
 * checks the device to pick a cause, and createForContext simply delegates to it.
 */
package app.notification;

import android.content.Context;
import android.os.Bundle;
import app.telephony.ConnectivityInfo;

public class NotifChannel extends Notification2 {
    public static NotifChannel createNoConnectivity(Context context) {
        Builder builder = new Builder()
                .connectivityStatus(ConnectivityStatus.CONNECTIVITY_KO);
        applyNetworkState(context, builder);
        return builder.build();
    }

    /**
     * Uses the same priority as DataChannel but has no no-network check: airplane mode first, then
     * SIM absence, otherwise UNKNOWN. So a device with a SIM but no network reports UNKNOWN.
     */
    private static void applyNetworkState(Context context, Builder builder) {
        ConnectivityInfo networkInfo = new ConnectivityInfo(context);
        if (networkInfo.isAirplaneMode()) {
            builder.errorCause(ErrorCause.AIRPLANE);
        } else if (networkInfo.isSimAbsent()) {
            builder.errorCause(ErrorCause.SIM_ABSENT);
        } else {
            builder.errorCause(ErrorCause.UNKNOWN);
        }
    }

    public static NotifChannel createConnectivityOk() {
        return new Builder()
                .connectivityStatus(ConnectivityStatus.CONNECTIVITY_OK)
                .build();
    }

    public static NotifChannel createTimeout() {
        return new Builder()
                .connectivityStatus(ConnectivityStatus.CONNECTIVITY_KO)
                .errorCause(ErrorCause.TIMEOUT)
                .build();
    }

    public static NotifChannel createForContext(Context context) {
        return createNoConnectivity(context);
    }

    private NotifChannel(Bundle bundle) {
        super("com.orange.labs.uk.omtp.notification.NOTIF_CHANNEL", bundle);
    }

    public static NotifChannel createMessageWaiting() {
        // MESSAGE_WAITING is sent without an error cause, so the error_cause key is absent.
        return new Builder()
                .connectivityStatus(ConnectivityStatus.MESSAGE_WAITING)
                .build();
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public NotifChannel build() {
            return new NotifChannel(bundle);
        }

        public Builder connectivityStatus(ConnectivityStatus connectivityStatus) {
            bundle.putInt("connectivity_status", connectivityStatus.ordinal());
            return this;
        }

        public Builder errorCause(ErrorCause errorCause) {
            bundle.putInt("error_cause", errorCause.ordinal());
            return this;
        }
    }
}
