package omtp.stack.client.vvm.core.parser;

import android.os.Bundle;

import app.greeting.SyncItem;
import app.notification.NotificationCodes;
import app.voicemail.greeting.GreetingData;
import app.voicemail.provisioning.ProvisioningStatus;
import omtp.stack.client.vvm.core.status.ReturnCode;

/**
 * Reads the codes the stack's notifications carry in their extras. The stack (app.notification)
 * puts each code as its enum's ordinal; every getter returns null when the key is missing, the
 * extras are null or the value is not an ordinal of that enum.
 */
public final class BundleParser {

    private BundleParser() {
    }

    private static <E extends Enum<E>> E get(Bundle extras, String key, Class<E> type) {
        if (extras == null || !extras.containsKey(key)) {
            return null;
        }
        int ordinal = extras.getInt(key, -1);
        E[] values = type.getEnumConstants();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }

    public static NotificationCodes.ErrorCause getErrorCause(Bundle extras) {
        return get(extras, "error_cause", NotificationCodes.ErrorCause.class);
    }

    public static ReturnCode getReturnCode(Bundle extras) {
        return get(extras, "return_code", ReturnCode.class);
    }

    public static ProvisioningStatus getProvisioningStatus(Bundle extras) {
        return get(extras, "provisioning_status", ProvisioningStatus.class);
    }

    public static NotificationCodes.ConnectivityStatus getConnectivityStatus(Bundle extras) {
        return get(extras, "connectivity_status", NotificationCodes.ConnectivityStatus.class);
    }

    public static NotificationCodes.AuthError getAuthError(Bundle extras) {
        return get(extras, "authentication_error", NotificationCodes.AuthError.class);
    }

    public static SyncItem getGreetingUpdateType(Bundle extras) {
        return get(extras, "greeting_update_type", SyncItem.class);
    }

    public static GreetingData getGreetingType(Bundle extras) {
        return get(extras, "greeting_type", GreetingData.class);
    }
}
