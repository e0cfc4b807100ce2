/*
 * Background job service that sends greeting-fetch intents to a GreetingHandler and every other
 * intent with an action to a FetchHandler. Both handlers come from the shared StoreFactory on
 * first use and are kept for the life of this service instance. Work is queued through enqueue
 * under one fixed job id.
 */
package com.orange.labs.uk.omtp.service.fetch;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.SafeJobIntentService;

import com.orange.vvm.util.Logger2;
import vvm.client.lib.omtp.core.store.StoreFactory;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A service for fetching and storing voicemails from the IMAP server.
 */
public class OmtpFetchService extends SafeJobIntentService {

    private static final Logger2 logger = Logger2.forClass(OmtpFetchService.class);
    private static final AtomicInteger counter = new AtomicInteger(0);

    private GreetingHandler greetingHandler;
    private FetchHandler fetchHandler;

    /**
     * JobIntentService expects the same job id for all work queued to one service class, so 2001
     * must stay the same across calls.
     */
    public static void enqueue(Context context, Intent fetchIntent) {
        enqueueWork(context, OmtpFetchService.class, 2001, fetchIntent);
    }

    /**
     * The handler is fetched lazily and cached in the field, so later intents reuse the same
     * instance.
     */
    private GreetingHandler getGreetingHandler() {
        if (this.greetingHandler == null) {
            this.greetingHandler = StoreFactory.getInstance().getGreetingHandler();
        }
        return this.greetingHandler;
    }

    /**
     * The FetchHandler is also cached, so its shared retry counter serves every fetch this service
     * instance runs.
     */
    private FetchHandler getFetchHandler() {
        if (this.fetchHandler == null) {
            this.fetchHandler = StoreFactory.getInstance().getFetchHandler();
        }
        return this.fetchHandler;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if (action != null) {
                // Only this exact action goes to the greeting handler; every other non-null action
                // is treated as a voicemail fetch.
                if (action.equals("com.orange.labs.uk.omtp.GREETING_FETCH")) {
                    getGreetingHandler().handle(intent);
                } else {
                    getFetchHandler().handleFetch(intent);
                }
            } else {
                // An intent with a null action is logged and dropped, with no fetch attempted.
                logger.error("Received an Intent to fetch a message, but the action is null...");
            }
        }
    }

}
