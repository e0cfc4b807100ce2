/*
 * Builds Android intent filters that group related notification broadcast actions, so one receiver
 * can subscribe to a whole set: greetings errors and status updates; data-channel, provider and
 * notification-channel events; quota; or status.
 */
package com.orange.vvm.omtp.provider;

import android.content.IntentFilter;

public final class NotificationIntentFilters {
    /**
     * Each call returns a new filter, so a caller can register or change it without affecting
     * other callers.
     */
    public static IntentFilter greetingsFilter() {
        IntentFilter filter = new IntentFilter("com.orange.labs.uk.omtp.notification.GREETINGS_ERROR");
        filter.addAction("com.orange.labs.uk.omtp.notification.GREETINGS_STATUS_UPDATE");
        return filter;
    }

    public static IntentFilter dataChannelFilter() {
        IntentFilter filter = new IntentFilter("com.orange.labs.uk.omtp.notification.DATA_CHANNEL");
        filter.addAction("com.orange.labs.uk.omtp.notification.PROVIDER");
        filter.addAction("com.orange.labs.uk.omtp.notification.NOTIF_CHANNEL");
        return filter;
    }

    public static IntentFilter quotaFilter() {
        return new IntentFilter("com.orange.labs.uk.omtp.notification.QUOTA");
    }

    public static IntentFilter statusFilter() {
        return new IntentFilter("com.orange.labs.uk.omtp.notification.STATUS");
    }
}
