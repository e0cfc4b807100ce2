package app.notification;

/** The codes the stack's notifications carry, as ordinals, to the app's receivers. */
public interface NotificationCodes {

    enum ErrorCause {
        SIM_NOT_READY,
        SIM_ABSENT,
        AIRPLANE,
        UNKNOWN,
        TIMEOUT,
        NO_NETWORK,
        AUTHENTICATION,
        GREETING_FILES_ACCESS,
        GREETING_UPLOAD_ERROR,
        GREETING_FETCHING_ERROR
    }

    enum ConnectivityStatus {
        CONNECTIVITY_OK,
        CONNECTIVITY_KO,
        MESSAGE_WAITING
    }

    enum AuthError {
        NOT_INITIALIZED,
        INVALID_PASSWORD,
        UNKNOWN_CLIENT,
        NOT_PROVISIONED,
        NOT_ACTIVATED,
        BLOCKED_USER,
        UNKNOWN_USER,
        UNKNOWN
    }
}
