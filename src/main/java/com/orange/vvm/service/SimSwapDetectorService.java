/*
 * On each queued work item, checks whether greetingManager has no current service status while
 * still listing at least one status, and treats that case as a SIM change. It then reads the
 * number from DeviceInfo. Unless settings lists that number as ignored, it posts a notification
 * with id 400 whose tap opens DisclaimerActivity. Both collaborators are looked up in onCreate,
 * which runs before work is handled, and the intent's content is never read.
 */
package com.orange.vvm.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.SafeJobIntentService;

import app.voicemail.control.VoicemailStore;

import com.orange.vvm.R;
import com.orange.vvm.activities.DisclaimerActivity;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.notification.NotificationFactory;
import com.orange.vvm.notification.NotificationHelper;
import com.orange.vvm.settings.SourceSettings;
import com.orange.vvm.util.DeviceInfo;
import com.orange.vvm.util.Logger2;

public class SimSwapDetectorService extends SafeJobIntentService {

    private static final Logger2 LOG = Logger2.forClass(SimSwapDetectorService.class);

    private VoicemailStore greetingManager;
    private SourceSettings settings;

    /**
     * Convenience method for handling a work at once
     */
    public static void enqueue(Context context, Intent work) {
        // One job id for every enqueue of this class, distinct from its siblings' (1000, 1001).
        enqueueWork(context, SimSwapDetectorService.class, 1002, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DependencyResolver dependencyResolver = DependencyResolver.getInstance();
        this.greetingManager = dependencyResolver.getPreferenceStore();
        this.settings = dependencyResolver.getNetworkClient();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (greetingManager.getServiceStatus() == null) {
            // When the status list is empty, a null current status sends no notification.
            if (greetingManager.listServiceStatuses().size() > 0) {
                String simName = DeviceInfo.getMsisdn2(this);
                if (!settings.isMsisdnIgnored(simName)) {
                    LOG.debug("SimSwapDetectorService() : SIM Swap Detected - Notifying the user");
                    // The same title string serves as both ticker and content title, with the
                    // small icon passed to NotificationFactory.
                    NotificationCompat.Builder builder = NotificationFactory.createBuilder(this, R.drawable.ic_notification);
                    builder.setTicker(getString(R.string.notif_sim_swap_title))
                            .setContentTitle(getString(R.string.notif_sim_swap_title))
                            .setContentText(getString(R.string.notif_sim_swap));

                    // Set the intents
                    Intent target = new Intent(this, DisclaimerActivity.class);
                    // Tapping the notification starts DisclaimerActivity through the pending
                    // intent that NotificationFactory builds around target.
                    builder.setContentIntent(NotificationFactory.createActivityIntent(this, target));

                    // sending the notification
                    NotificationHelper.postNotification(this, builder.build(), 400);
                }
            } else {
                LOG.debug("SimSwapDetectorService() : SIM is in ignore list, no notification sent to the user.");
            }
        }
    }
}
