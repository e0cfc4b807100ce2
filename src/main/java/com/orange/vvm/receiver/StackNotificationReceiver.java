/*
 * Relays each OMTP stack broadcast to StackNotificationHandler: it copies the action, data and
 * extras into an explicit intent and passes that intent to the handler's enqueueNotification.
 */
package com.orange.vvm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orange.vvm.service.StackNotificationHandler;
import com.orange.vvm.util.Logger2;

/**
 * Platform receiver class for new OMTP notifications.
 */
public class StackNotificationReceiver extends BroadcastReceiver {

    private static final Logger2 LOG = Logger2.forClass(StackNotificationReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.info(String.format("onReceive() : Received a new notification from the OMTP stack with intent : %s", intent));
        Intent serviceIntent = new Intent(context, StackNotificationHandler.class);
        serviceIntent.fillIn(intent, Intent.FILL_IN_ACTION | Intent.FILL_IN_DATA);
        serviceIntent.putExtras(intent);

        // The notification is handed off here, so this receiver returns without processing it
        // itself.
        StackNotificationHandler.enqueueNotification(context, serviceIntent);
    }
}
