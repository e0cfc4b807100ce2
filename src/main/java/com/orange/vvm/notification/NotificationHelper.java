package com.orange.vvm.notification;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Posts and cancels the app's notifications. The ids: one for the connectivity, provider,
 * authentication and greeting errors (cancelled together when a channel is back), one for the
 * quota warnings, one for the provisioning status, and the voicemail ids from
 * NOTIFICATION_ID_BASE on (the summary at the base itself, each new voicemail at the base plus its
 * id). The SIM-swap notification uses 400.
 */
public final class NotificationHelper {

    public static final int NOTIFICATION_ID_GROUP = 1;
    public static final int NOTIFICATION_ID_NEW_VOICEMAIL = 2;
    public static final int NOTIFICATION_ID_ERROR = 3;
    public static final int NOTIFICATION_ID_BASE = 1000;

    private NotificationHelper() {
    }

    /**
     * @return false when the user turned the app's notifications off, so nothing was posted
     */
    public static boolean postNotification(Context context, Notification notification, int id) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (!manager.areNotificationsEnabled()) {
            return false;
        }
        manager.notify(id, notification);
        return true;
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManagerCompat.from(context).cancel(id);
    }
}
