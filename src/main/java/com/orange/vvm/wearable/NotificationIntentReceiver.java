package com.orange.vvm.wearable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;

import androidx.core.app.RemoteInput;

import shared.telephony.common.core.support.sms.SmsHelper;

import com.orange.vvm.util.Logger2;

public class NotificationIntentReceiver extends BroadcastReceiver {

    private static final Logger2 LOG = Logger2.forClass(NotificationIntentReceiver.class);

    private static CharSequence getReplyText(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getCharSequence("com.orange.vvm.wearable.notifications.REPLY");
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.info("onReceive() : received broadcast intent with action = " + intent.getAction());

        switch (intent.getAction()) {
            case "com.orange.vvm.wearable.action.SEND_SMS": {
                String phone_number = intent.getStringExtra("com.orange.vvm.wearable.notifications.PHONE_NUMBER");
                CharSequence reply_text = getReplyText(intent);
                String message_text = reply_text != null ? reply_text.toString() : null; // Force message_text to a String object...

                LOG.info("onReceive() : opening sms intent with phone number = " + phone_number + " and message = " + message_text);

                SmsManager sms = SmsHelper.getSmsManager(context);
                if (sms != null) {
                    // Send message using SmsManager
                    sms.sendTextMessage(
                            phone_number,
                            null,
                            message_text != null ? message_text : "",
                            null,
                            null
                    );
                } else {
                    LOG.error("onReceive() : no sms manager available...");
                }
                break;
            }

            case "com.orange.vvm.wearable.action.CALL": {
                String phone_number = intent.getStringExtra("com.orange.vvm.wearable.notifications.PHONE_NUMBER");
                try {
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_number));
                    callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(callIntent);
                }
                catch (SecurityException e) {
                    LOG.error(e.getMessage());
                }
                break;
            }
        }
    }
}
