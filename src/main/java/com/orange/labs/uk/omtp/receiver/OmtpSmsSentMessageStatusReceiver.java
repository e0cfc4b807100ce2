/*
 * Handles the status broadcast for an SMS this app sent. A successful send is reported as
 * connectivity OK and followed by an account lookup through the shared account manager. Any other
 * result is reported as no connectivity.
 */
package com.orange.labs.uk.omtp.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orange.vvm.util.Logger2;
import app.notification.NotifChannel;
import app.notification.NotificationListener;
import vvm.client.lib.omtp.core.store.StoreFactory;

public class OmtpSmsSentMessageStatusReceiver extends BroadcastReceiver {

    private static final Logger2 logger = Logger2.forClass(OmtpSmsSentMessageStatusReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.info(String.format("onReceive() : Received intent:%s", intent.getAction()));
        final StoreFactory storeFactory = StoreFactory.getInstance();
        final NotificationListener notifier = storeFactory.getNotificationListener();

        // getResultCode is the result code attached to this broadcast; Activity.RESULT_OK is the
        // only value treated as success.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                notifier.onNotification(NotifChannel.createConnectivityOk());
                storeFactory.getAccountManager().getAccounts();
                break;

            // Every result code other than RESULT_OK, whatever its cause, produces the same
            // no-connectivity notification.
            default:
                notifier.onNotification(NotifChannel.createNoConnectivity(context));
        }
    }
}
