/*
 * Reacts to system broadcasts delivered as queued work, and does nothing unless the voicemail-list
 * flag in Preferences is set. An airplane-mode intent whose state is off or missing only marks a
 * synchronization as needed in settings. A boot intent clears any pending greeting upload, first
 * resetting at most one greeting on greetingManager if an upload was still required. It then marks
 * a sync as needed and clears the four quota-notified flags. A connectivity intent is only logged.
 * Both collaborators come from DependencyResolver in onCreate, which runs before any work is
 * handled.
 */
package com.orange.vvm.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.SafeJobIntentService;

import app.voicemail.control.VoicemailStore;

import app.voicemail.greeting.GreetingData;
import app.greeting.SyncItem;

import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.settings.SourceSettings;
import com.orange.vvm.util.Logger2;
import com.orange.vvm.util.Preferences;

import java.util.EnumSet;
import java.util.Set;

public class NetworkChangeService extends SafeJobIntentService {

    private static final Logger2 LOG = Logger2.forClass(NetworkChangeService.class);

    private SourceSettings settings;
    private VoicemailStore greetingManager;

    /**
     * Convenience method for handling a work at once
     */
    public static void enqueue(Context context, Intent work) {
        // Every enqueue of this class uses job id 1000, since the base service expects one stable
        // id per service class.
        enqueueWork(context, NetworkChangeService.class, 1000, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DependencyResolver dependencyResolver = DependencyResolver.getInstance();
        this.greetingManager = dependencyResolver.getPreferenceStore();
        this.settings = dependencyResolver.getNetworkClient();

        // Forcing Sync manager launchment
        dependencyResolver.getSyncManager();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent == null) {
            return;
        }
        // Only handled once the voicemail list has been launched for the first time
        if (!Preferences.getInstance(getApplicationContext()).getBoolean2("after_first_launch_voicemail_list")) {
            return;
        }

        String action = intent.getAction();
        Bundle bundle = intent.getExtras();

        if (action == null) {
            LOG.warn("[Action unknown] Ignoring the intent as we don't know what to do after...");
            return;
        }
        LOG.info(String.format("[Action Received] %s", action));

        if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
            // A missing extras bundle is treated like state false, so an intent without extras
            // still plans a sync.
            if (bundle == null || !bundle.getBoolean("state")) {
                LOG.info("[Airplane Off] Planning a synchronization when 3G connectivity is on");
                // when airplane mode goes off, we only plan for synchronization
                settings.setSyncNeeded(true);
            }
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Set<SyncItem> pendingSyncItems = settings.getGreetingUploadPending();
            if ((pendingSyncItems != null) && (!pendingSyncItems.isEmpty())) {
                // Only the first match in the order NORMAL, VOICE_SIGNATURE, BUSY,
                // EXTENDED_ABSENCE is reset. For example, a set of UPLOAD_REQUIRED, BUSY and
                // NORMAL resets only NORMAL, and a set holding no greeting type resets none.
                if (pendingSyncItems.contains(SyncItem.UPLOAD_REQUIRED)) {
                    if (pendingSyncItems.contains(SyncItem.NORMAL)) {
                        greetingManager.resetGreeting(GreetingData.NORMAL);
                    } else if (pendingSyncItems.contains(SyncItem.VOICE_SIGNATURE)) {
                        greetingManager.resetGreeting(GreetingData.VOICE_SIGNATURE);
                    } else if (pendingSyncItems.contains(SyncItem.BUSY)) {
                        greetingManager.resetGreeting(GreetingData.BUSY);
                    } else if (pendingSyncItems.contains(SyncItem.EXTENDED_ABSENCE)) {
                        greetingManager.resetGreeting(GreetingData.EXTENDED_ABSENCE);
                    }
                }
                LOG.info("[Boot Completed] Reseting pending Greeting to empty state");
                // Cleared even when no greeting was reset, so a set without UPLOAD_REQUIRED is
                // dropped as well.
                settings.setGreetingUploadPending(EnumSet.noneOf(SyncItem.class));
            }
            LOG.info("[Boot Completed] Planning a synchronization when 3G connectivity is on");
            settings.setSyncNeeded(true);

            LOG.info("[Boot Completed] Reset QUOTA notification");
            settings.setFullQuotaNotifiedUi(false);
            settings.setAlmostQuotaNotifiedUi(false);
            settings.setFullQuotaNotifiedHomeScreen(false);
            settings.setAlmostQuotaNotifiedHomeScreen(false);

        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            LOG.info("[Connectivity change]");
        }
    }

}
