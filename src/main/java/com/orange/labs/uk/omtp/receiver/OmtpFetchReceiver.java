package com.orange.labs.uk.omtp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orange.labs.uk.omtp.service.fetch.OmtpFetchService;
import com.orange.vvm.util.Logger2;

/**
 * Receives the voicemail and greeting fetch requests (com.orange.labs.uk.omtp.VOICEMAIL_FETCH,
 * android.intent.action.FETCH_VOICEMAIL, com.orange.labs.uk.omtp.GREETING_FETCH) and hands them
 * to OmtpFetchService.
 */
public class OmtpFetchReceiver extends BroadcastReceiver {

    private static final Logger2 logger = Logger2.forClass(OmtpFetchReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.info(String.format("onReceive() : fetch request %s", intent));
        OmtpFetchService.enqueue(context, intent);
    }
}
