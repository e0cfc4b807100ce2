/*
 * Reacts to provider-changed broadcasts for the platform voicemail provider. It asks the shared
 * sync scheduler for a local synchronization only when the broadcast says the change came from
 * someone other than this app.
 */
package com.orange.labs.uk.omtp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.VoicemailContract;

import com.orange.vvm.util.Logger2;
import vvm.client.lib.omtp.core.store.StoreFactory;

import com.orange.labs.uk.omtp.sync.model.SyncType;

/**
 * Gets notified when the native voicemail provider changes and, unless the change was made by
 * this application, requests a local synchronization.
 */

public class NativeVoicemailProviderChangeReceiver extends BroadcastReceiver {

    private static final Logger2 logger = Logger2.forClass(NativeVoicemailProviderChangeReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.info(String.format("onReceive() : New intent received: %s", intent));

        if (Intent.ACTION_PROVIDER_CHANGED.equals(intent.getAction())) {
            logger.info("onReceive() : action = ACTION_PROVIDER_CHANGED");

            // A broadcast without the self-change extra is dropped rather than treated as an
            // outside change, so only explicitly flagged changes can start a sync.
            if (intent.hasExtra(VoicemailContract.EXTRA_SELF_CHANGE)) {

                // The false default is never used because the extra is known to be present; true
                // means this app made the change, so no sync is scheduled for its own writes.
                if (intent.getBooleanExtra(VoicemailContract.EXTRA_SELF_CHANGE, false)) {
                    logger.info("onReceive() : Changed by self. Ignored!");
                } else {

                    logger.info("onReceive() : not by self, performing local change detection");

                    StoreFactory.getInstance().getSyncScheduler()
                            .requestSync(SyncType.LOCAL_SYNCHRONIZATION);

                }
            } else {
                logger.info(String.format("onReceive() : Extra %s not found in intent. Ignored!",
                        VoicemailContract.EXTRA_SELF_CHANGE));
            }
        }
    }
}
