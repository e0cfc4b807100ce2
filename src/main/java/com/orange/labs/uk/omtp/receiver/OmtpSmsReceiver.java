/*
 * Passes each received data SMS broadcast to OmtpSmsReceiverHandler as queued background work. The
 * broadcast's data is carried over so the handler can read the message.
 */
package com.orange.labs.uk.omtp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orange.vvm.util.Logger2;

import com.orange.labs.uk.omtp.service.OmtpSmsReceiverHandler;

public class OmtpSmsReceiver extends BroadcastReceiver {

    private static final Logger2 logger = Logger2.forClass(OmtpSmsReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.info("onReceive() : receiving data sms");

        final Intent serviceIntent = new Intent(context, OmtpSmsReceiverHandler.class);
        // With FILL_IN_DATA, the incoming intent's data URI and type are copied onto the explicit
        // service intent.
        serviceIntent.fillIn(intent, Intent.FILL_IN_DATA);

        OmtpSmsReceiverHandler.enqueue(context, serviceIntent);
    }

}
