/*
 * Handles a deletion sync broadcast that carries a list of native voicemail URIs: it loads all
 * stored voicemails, newest first, and deletes each one whose native URI is in that list. Other
 * actions, and the sync action without the URI extra, are logged and ignored. A failed delete is
 * logged for that voicemail and does not stop the loop.
 */
package com.orange.vvm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.orange.vvm.util.Logger2;
import app.voicemail.control.VoicemailStore;

import com.orange.labs.uk.omtp.voicemail.Voicemail;
import com.orange.labs.uk.omtp.voicemail.VoicemailStore2;
import com.orange.vvm.dependency.DependencyResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OTDeletionSyncReceiver extends BroadcastReceiver {

    private static final Logger2 LOG = Logger2.forClass(OTDeletionSyncReceiver.class);

    private VoicemailStore voicemailClient;

    private List<Voicemail> voicemails;

    @Override
    public void onReceive(Context context, Intent intent) {

        LOG.info(String.format("onReceive() : Received intent:%s", intent.getAction()));
        // The store is looked up on every broadcast, before the action is checked, and kept in a
        // field for the rest of this call.
        voicemailClient = DependencyResolver.getInstance().getPreferenceStore();
        String action = intent.getAction();
        // Comparing from the constant side means a broadcast with no action simply falls through.
        if ("com.orange.vvm.action.SYNC_DELETION".equals(action)) {

            LOG.info("onReceive() : action = ACTION_SYNC_DELETION");
            if (!intent.hasExtra("com.orange.vvm.extra.EXTRA_VOICEMAIL_URI")) {
                LOG.info(String.format("onReceive() : Extra %s not found in intent. Ignored!",
                        "com.orange.vvm.extra.EXTRA_VOICEMAIL_URI"));

            } else {
                ArrayList<Uri> nativeUris = intent.getParcelableArrayListExtra("com.orange.vvm.extra.EXTRA_VOICEMAIL_URI");
                voicemails = voicemailClient.queryVoicemails(VoicemailStore2.SortOrder.DESCENDING);
                for (Voicemail currentVoicemail : voicemails) {
                    LOG.info("checking if VVM with native URI " + currentVoicemail.getNativeUri() + " is in list");
                    // Matching uses Uri equality against the list from the extra; voicemails not
                    // in the list are left alone.
                    if (nativeUris.contains(currentVoicemail.getNativeUri())) {
                        LOG.info("VVM is in the list");
                        try {
                            int res = voicemailClient.deleteVoicemail(currentVoicemail);
                            LOG.info("source interface response is : " + res);
                            // 1 means the deletion succeeded
                            if (res == 1) {
                                LOG.info("deleted voicemail with native uri " + currentVoicemail.getNativeUri());
                            } else {
                                LOG.error("onReceive() : failed to delete VVM with " + currentVoicemail.getNativeUri());
                            }

                        } catch (IOException e) {
                            // An IOException only skips this voicemail; the loop goes on with the
                            // next one.
                            LOG.error("onReceive() : failed to delete VVM with " + currentVoicemail.getNativeUri() + " : " + e.getMessage());
                        }
                    }
                }
            }
        }
    }
}
