/*
 * Callback contract for receiving notifications; BroadcastNotifier implements it by broadcasting
 * them.
 */
package app.notification;

public interface NotificationListener {
    void onNotification(Notification notification);
}
