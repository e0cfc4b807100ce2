/*
 * Sets up the voicemail app for the whole process and holds its state. onCreate initializes the
 * libraries and the DependencyResolver, uses SourceSettings to decide whether to remove the OMTP
 * providers or register the stack receivers, then registers the app's other receivers and enables
 * the widget. activateOmtpStack pairs provider insertion with receiver registration, and
 * deactivateOmtpStack pairs provider removal with unregistration; both keep the inserted flag and
 * list version in SourceSettings in step. Static AtomicBoolean flags give the rest of the process
 * foreground and activation state through synchronized accessors.
 */
package com.orange.vvm;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import io.github.inflationx.viewpump.ViewPump;

import com.orange.essentials.appsplus.AppsPlusInstallReceiver;
import com.orange.essentials.appsplus.callback.AppListListener;
import com.orange.essentials.appsplus.manager.AppsPlusConfig;
import com.orange.essentials.appsplus.manager.AppsPlusManager;
import com.orange.essentials.appsplus.model.AppList;
import com.orange.labs.uk.omtp.provider.OmtpProviderInfo;
import com.squareup.leakcanary.LeakCanary;
import com.orange.vvm.analytics.AnalyticsTracker;
import com.orange.vvm.analytics.AnalyticsTrackerProxy;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.receiver.NetworkChangeReceiver;
import com.orange.vvm.receiver.OTDeletionSyncReceiver;
import com.orange.vvm.receiver.SimStateChangeBroadcastReceiver;
import com.orange.vvm.receiver.StackNotificationReceiver;
import com.orange.vvm.settings.SourceSettings;
import com.orange.vvm.util.ComponentUtils;
import com.orange.vvm.util.Logger2;
import com.orange.vvm.omtp.provider.ProviderInfoRegistry;
import com.orange.vvm.wearable.NotificationIntentReceiver;
import com.orange.vvm.widget.WidgetProvider;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Orange Voicemail Application
 */
public class OrangeVoicemailApplication extends Application {
    private static final Logger2 log = Logger2.forClass(OrangeVoicemailApplication.class);

    /**
     * The analytics tracker (Can be turned to ON or OFF)
     */
    private static final AnalyticsTracker eventBus = new AnalyticsTrackerProxy();
    /**
     * DependencyResolver object
     */
    private DependencyResolver stackManager;
    /**
     * Written by every OrangeVoicemailActivity in onPause and onResume; false until the first
     * activity resumes.
     */
    private static final AtomicBoolean inForeground = new AtomicBoolean(false);
    /**
     * Read and written only through isActivated and setActivated; starts false in each new
     * process.
     */
    private static final AtomicBoolean activated = new AtomicBoolean(false);
    /**
     * The receiver instances are kept so the same objects can be passed to unregisterReceiver; a
     * non-null stackNotificationReceiver also marks that the stack receivers are registered.
     */
    private StackNotificationReceiver stackNotificationReceiver;
    private NetworkChangeReceiver networkChangeReceiver;
    private NotificationIntentReceiver notificationIntentReceiver;
    private SimStateChangeBroadcastReceiver simStateChangeReceiver;
    private OTDeletionSyncReceiver deletionSyncReceiver;
    private WidgetProvider widgetProvider;
    private AppsPlusInstallReceiver appsPlusInstallReceiver;

    public static AnalyticsTracker getEventBus() {
        return eventBus;
    }

    /**
     * Insert OMTP providers if needed when a new OMTP version arises
     */
    private void insertProvidersIfNeeded() {
        // Providers are (re)inserted when none were inserted yet or when the stored list version
        // is below 40500063; for example, after deactivateOmtpStack the version is 0, so the next
        // call inserts again.
        SourceSettings networkClient = stackManager.getNetworkClient();
        // update providers if needed (OMTP version is upgraded)
        if (!networkClient.isProvidersInserted() || 40500063 > networkClient.getProvidersListVersion()) {
            // insert Providers
            log.info("Inserting/Updating OMTP stack providers");
            boolean inserted = stackManager.getPreferenceStore().updateProviderList(ProviderInfoRegistry.getProviders());
            // If updateProviderList returns false, neither flag is written, so the next call
            // retries the insertion.
            if (inserted) {
                log.info("Providers have been successfully inserted");
                networkClient.setProvidersInserted(true);
                // Storing the same constant used in the comparison makes later calls skip
                // insertion until that constant is raised.
                networkClient.setProvidersListVersion(40500063);
            }
        }
    }

    public static synchronized boolean isActivated() {
        return activated.get();
    }

    /**
     * Logs the value on every call, so each query shows up in the log.
     */
    public static synchronized boolean isInForeground() {
        log.info(String.format("Application in foreground: %s", inForeground.get()));
        return inForeground.get();
    }

    /**
     * Register omtp receivers
     */
    private void registerOmtpReceivers() {
        log.info("Register OMTP stack receivers");
        // OMTP stack notifications
        stackNotificationReceiver = new StackNotificationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.orange.labs.uk.omtp.notification.PROVIDER");
        intentFilter.addAction("com.orange.labs.uk.omtp.notification.STATUS");
        intentFilter.addAction("com.orange.labs.uk.omtp.notification.DATA_CHANNEL");
        intentFilter.addAction("com.orange.labs.uk.omtp.notification.NOTIF_CHANNEL");
        intentFilter.addAction("com.orange.labs.uk.omtp.notification.QUOTA");
        intentFilter.addAction("com.orange.labs.uk.omtp.notification.METADATA_ACTION");
        intentFilter.addAction("com.orange.labs.uk.omtp.notification.MESSAGE");
        intentFilter.addAction("com.orange.labs.uk.omtp.notification.GREETINGS_ERROR");
        intentFilter.addAction("com.orange.labs.uk.omtp.notification.CHANGE_TUI_LANGUAGE_FAILURE");
        // With RECEIVER_NOT_EXPORTED, only broadcasts from this app or the system reach the stack
        // notification receiver.
        ContextCompat.registerReceiver(this, stackNotificationReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // The stack's own receivers: data SMS, SMS sent status, fetch requests, native provider
        stackManager.getPreferenceStore().registerReceivers();
    }

    /**
     * Register application receivers (except stack)
     */
    private void registerOtherReceivers() {
        log.info("Register other receivers");
        // Network change
        networkChangeReceiver = new NetworkChangeReceiver();
        IntentFilter networkIntentFilter = new IntentFilter();
        networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkIntentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        networkIntentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        registerReceiver(networkChangeReceiver, networkIntentFilter);
        // Smart Watch
        notificationIntentReceiver = new NotificationIntentReceiver();
        IntentFilter notificationIntentFilter = new IntentFilter();
        notificationIntentFilter.addAction("com.orange.vvm.wearable.action.CALL");
        notificationIntentFilter.addAction("com.orange.vvm.wearable.action.SEND_SMS");
        // The wearable call and SMS actions are accepted only from this app or the system.
        ContextCompat.registerReceiver(this, notificationIntentReceiver, notificationIntentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // SIM Cards monitor
        simStateChangeReceiver = new SimStateChangeBroadcastReceiver();
        IntentFilter simStateFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
        registerReceiver(simStateChangeReceiver, simStateFilter);
        // SYNC Deletion (sent by the dialer, another app, which must hold the permission to
        // write voicemails)
        deletionSyncReceiver = new OTDeletionSyncReceiver();
        IntentFilter syncDeletionFilter = new IntentFilter("com.orange.vvm.action.SYNC_DELETION");
        // Exported so that another app can reach it, but a broadcast is delivered only if its
        // sender holds the WRITE_VOICEMAIL permission; the null handler makes onReceive run on the
        // main thread.
        ContextCompat.registerReceiver(this, deletionSyncReceiver, syncDeletionFilter,
                "com.android.voicemail.permission.WRITE_VOICEMAIL", null, ContextCompat.RECEIVER_EXPORTED);
        // Widget
        widgetProvider = new WidgetProvider();
        IntentFilter widgetFilter = new IntentFilter();
        widgetFilter.addAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        widgetFilter.addAction("com.orange.vvm.action.PROVIDER_CHANGED");
        // This runtime-registered instance receives the widget update and provider-changed
        // actions, only from this app or the system, separately from the WidgetProvider component
        // that updateWidgetIfNeeded enables.
        ContextCompat.registerReceiver(this, widgetProvider, widgetFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // AppsPlus Broadcast
        appsPlusInstallReceiver = new AppsPlusInstallReceiver();
        IntentFilter referrerFilter = new IntentFilter("com.android.vending.INSTALL_REFERRER");
        registerReceiver(appsPlusInstallReceiver, referrerFilter);
    }

    /**
     * Remove OMTP providers
     */
    private void removeProviders() {
        log.info("Remove OMTP stack providers");

        // The deactivation SMS goes to the current provider, so it is sent before the providers
        // are removed (once they are gone there is nobody to send it to).
        stackManager.getPreferenceStore().requestDeactivation();
        log.info("Service has been deactivated.");

        // Removes each provider in ProviderInfoRegistry, the same list that
        // insertProvidersIfNeeded inserts, with one call per provider.
        for (OmtpProviderInfo provider : ProviderInfoRegistry.getProviders())
            stackManager.getPreferenceStore().removeProvider(provider);

        log.info("Providers have been successfully removed");
    }

    public static synchronized void setActivated(boolean value) {
        activated.set(value);
    }

    public static synchronized void setInForeground(boolean value) {
        // Logs every change so that foreground transitions can be followed in the log.
        log.info(String.format("Setting the application in foreground: %s", value));
        inForeground.set(value);
    }

    /**
     * Widget provider
     */
    private void updateWidgetIfNeeded() { // Activate the default widget if not enabled
        ComponentName provider = new ComponentName(this, WidgetProvider.class);
        // The toggle task is created only when the widget component is not already enabled, so a
        // restart does not set the same state again.
        if (!ComponentUtils.isComponentEnabled(this, provider))
            new ComponentUtils.ComponentToggleTask(this, provider, PackageManager.COMPONENT_ENABLED_STATE_ENABLED).execute();
    }

    /**
     * Unregister OMTP stack receivers
     */
    private void unregisterOmtpReceivers() {
        // Only a registered receiver is unregistered (Context.unregisterReceiver throws
        // IllegalArgumentException for one that is not); the field is cleared with it.
        log.info("Unregister OMTP stack receivers");
        // OMTP stack notifications
        if (stackNotificationReceiver != null) {
            unregisterReceiver(stackNotificationReceiver);
            stackNotificationReceiver = null;
            // The stack's own receivers are unregistered only together with this one, mirroring
            // registerOmtpReceivers, which registers both.
            stackManager.getPreferenceStore().unregisterReceivers();
        }
    }

    /**
     * Unregister application receivers
     */
    private void unregisterOtherReceivers() {
        // Requires registerOtherReceivers to have run, because Context.unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        log.info("Unregister other receivers");
        // Network change
        unregisterReceiver(networkChangeReceiver);
        // Smart Watch
        unregisterReceiver(notificationIntentReceiver);
        // SIM Cards monitor
        unregisterReceiver(simStateChangeReceiver);
        // SYNC Deletion
        unregisterReceiver(deletionSyncReceiver);
        // Widget
        unregisterReceiver(widgetProvider);
        // AppsPlus Broadcast
        unregisterReceiver(appsPlusInstallReceiver);
    }

    /**
     * Activate OMTP stack (providers registration, receivers registration)
     */
    public void activateOmtpStack() {
        log.info("Activate OMTP stack");

        // Inserts providers before registering receivers, the reverse of deactivateOmtpStack,
        // which removes providers before unregistering.
        insertProvidersIfNeeded();
        registerOmtpReceivers();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate and the rest of the app load classes
        // from the secondary dex files.
        MultiDex.install(this);
    }

    /**
     * Deactivate OMTP stack (providers removal, receivers removal)
     */
    public void deactivateOmtpStack() {
        log.info("Deactivate OMTP stack");

        // Remove provider
        removeProviders();
        // Unregister OMTP stack receivers
        unregisterOmtpReceivers();
        // Update preferences
        SourceSettings networkClient = stackManager.getNetworkClient();
        // Clearing both values makes the next activateOmtpStack pass the check in
        // insertProvidersIfNeeded (not inserted, and version 0 is below 40500063), so the
        // providers are inserted again.
        networkClient.setProvidersInserted(false);
        networkClient.setProvidersListVersion(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Android OnCreate
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Do not initialize the application in the debugging helper's own process
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        // Hooks leak detection into this process; it runs only after the analyzer-process check,
        // so that process skips all setup below.
        LeakCanary.install(this);

        // Initialize Roboto globally
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build())
                ).build()
        );

        // Initialize this DependencyResolver object
        stackManager = DependencyResolver.initialize(this);
        // stackManager must be set before this point, because removeProviders and
        // registerOmtpReceivers both go through it.
        SourceSettings networkClient = stackManager.getNetworkClient();

        // When isLegacyAndroid is false, the providers are removed (the deactivation request is
        // sent first) and the stack receivers stay unregistered; otherwise the receivers are
        // registered only once the terms are accepted, and insertion is left to activateOmtpStack.
        if (!networkClient.isLegacyAndroid()) {
            log.info("Android release no more supported: remove VVM providers");
            removeProviders();
        } else if (networkClient.isTosAccepted()) { // TOS accepted: register OMTP receivers
            registerOmtpReceivers();
        }

        // Runs on every start, whichever branch above was taken.
        stackManager.getPreferenceStore().init();

        // Activate application receivers (except stack)
        registerOtherReceivers();

        // The listener is assigned before AppsPlusManager.init receives this configuration, so the
        // manager gets it from the start.
        AppsPlusConfig configuration = new AppsPlusConfig(getApplicationContext(), "APPS_PLUS_APPLICATION_KEY", true);
        configuration.listener = new AppListListener() {
            @Override
            public void onAppListReceived(ArrayList<AppList> appList, boolean fromCache) {
            }

            @Override
            public void onAppListUpdateRequested() {
            }

            @Override
            public void onNetworkStateChanged(int state) {
            }
        };
        // init must come before the getInstance call that follows, which sets tracking from the
        // improvement-program setting.
        AppsPlusManager.init(configuration);

        // AppsPlus tracking follows the improvement program setting
        AppsPlusManager.getInstance().setTrackingEnabled(networkClient.isImprovementProgram());

        // Activate the default widget if not enabled
        updateWidgetIfNeeded();

        // Disable analytics if improvement program is disabled
        if (!networkClient.isImprovementProgram()) {
            // Analytics are only ever switched off here; with the improvement program on, no call
            // in this method changes the tracker.
            getEventBus().setEnabled(this, false);
        }
    }

    /**
     * Android on LowMemory
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Android onTerminate
     */
    @Override
    public void onTerminate() {
        // Closes the preference store first, then unregisters the receivers;
        // unregisterOmtpReceivers leaves the stack receivers alone if they were never registered
        // at start.
        super.onTerminate();
        // Close the preference store
        stackManager.getPreferenceStore().close();
        // Deactivate application receivers
        unregisterOtherReceivers();
        // Deactivate OMTP receivers
        unregisterOmtpReceivers();
    }

}
