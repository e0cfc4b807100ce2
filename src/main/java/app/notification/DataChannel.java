/*
 * Builds DATA_CHANNEL notifications whose extras hold a connectivity status, an error cause and an
 * authentication error, each stored as an enum ordinal. Three factories cover authentication
 * failure, network failure and restored connectivity. Only the network-failure path checks the
 * device's current state to pick a cause. Each factory makes a fresh Builder and sets its keys,
 * then build() wraps that bundle in a DataChannel with the fixed action.
 */
package app.notification;

import android.content.Context;
import android.os.Bundle;
import app.telephony.ConnectivityInfo;

public class DataChannel extends Notification2 {
    public static DataChannel createAuthenticationError(Notification.AuthError authenticationError) {
        return new Builder()
                .connectivityStatus(ConnectivityStatus.CONNECTIVITY_KO)
                .errorCause(ErrorCause.AUTHENTICATION)
                .authenticationError(authenticationError)
                .build();
    }

    public static DataChannel createNetworkFailure(Context context) {
        Builder builder = new Builder()
                .connectivityStatus(ConnectivityStatus.CONNECTIVITY_KO);
        applyNetworkState(context, builder);
        return builder.build();
    }

    /**
     * Checks run in priority order: airplane mode before SIM absence, and SIM absence before no
     * network. For example, with airplane mode on and no SIM, the cause is AIRPLANE. UNKNOWN is
     * used when none of these conditions holds.
     */
    private static void applyNetworkState(Context context, Builder builder) {
        ConnectivityInfo networkInfo = new ConnectivityInfo(context);
        if (networkInfo.isAirplaneMode()) {
            builder.errorCause(ErrorCause.AIRPLANE);
        } else if (networkInfo.isSimAbsent()) {
            builder.errorCause(ErrorCause.SIM_ABSENT);
        } else if (!networkInfo.hasNetwork()) {
            builder.errorCause(ErrorCause.NO_NETWORK);
        } else {
            builder.errorCause(ErrorCause.UNKNOWN);
        }
    }

    public static DataChannel createConnectivityOk() {
        return new Builder()
                .connectivityStatus(ConnectivityStatus.CONNECTIVITY_OK)
                .build();
    }

    private DataChannel(Bundle bundle) {
        super("com.orange.labs.uk.omtp.notification.DATA_CHANNEL", bundle);
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public DataChannel build() {
            return new DataChannel(bundle);
        }

        public Builder authenticationError(Notification.AuthError authenticationError) {
            // Ordinals follow enum declaration order, so any receiver that decodes these ints
            // depends on that order staying the same.
            bundle.putInt("authentication_error", authenticationError.ordinal());
            return this;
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
