package app.notification;

import android.os.Bundle;

/**
 * A notification the stack hands to its {@link NotificationListener}: an action and the extras
 * that go with it. The codes of {@link NotificationCodes} are inherited, so producers name them
 * unqualified (ErrorCause, ConnectivityStatus, AuthError).
 */
public interface Notification extends NotificationCodes {

    String getAction();

    Bundle getExtras();
}
