package com.orange.vvm.dependency;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.voicemail.control.VoicemailController;
import app.voicemail.control.VoicemailStore;

import com.orange.vvm.settings.SourceSettings;
import com.orange.vvm.sync.SyncScheduler;
import com.orange.vvm.util.VoicemailSourceRegistry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's object graph: one SourceSettings, one VoicemailStore (the voicemail stack's
 * controller), one SyncScheduler and one VoicemailSourceRegistry per process. The Application
 * calls initialize(Context) first; everything else takes the objects from getInstance(). Each
 * object is built on first use and kept.
 */
public final class DependencyResolver {

    private static DependencyResolver instance;

    private final Context context;

    private SourceSettings sourceSettings;
    private VoicemailStore voicemailStore;
    private SyncScheduler syncScheduler;
    private VoicemailSourceRegistry voicemailSourceRegistry;

    private DependencyResolver(Context context) {
        this.context = context;
    }

    /**
     * Creates the process-wide resolver on the application context. Later calls with the same
     * application return the one already made; a new Application (a new process) gets a new one.
     */
    public static synchronized DependencyResolver initialize(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null || instance.context != appContext) {
            instance = new DependencyResolver(appContext);
        }
        return instance;
    }

    public static synchronized DependencyResolver getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DependencyResolver.initialize(Context) has not been called");
        }
        return instance;
    }

    /**
     * The app's settings (SharedPreferences "orange_source_settings").
     */
    public synchronized SourceSettings getNetworkClient() {
        if (sourceSettings == null) {
            // The executor only builds the preferences editor, which the constructor waits for.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            try {
                sourceSettings = new SourceSettings(context, executor);
            } finally {
                executor.shutdown();
            }
        }
        return sourceSettings;
    }

    /**
     * The voicemail stack: voicemails, greetings, account, activation and sync requests.
     */
    public synchronized VoicemailStore getPreferenceStore() {
        if (voicemailStore == null) {
            voicemailStore = new VoicemailController(context);
        }
        return voicemailStore;
    }

    /**
     * Activation and sync retries, and the sync started on connectivity changes.
     */
    public synchronized SyncScheduler getSyncManager() {
        if (syncScheduler == null) {
            syncScheduler = SyncScheduler.create(getNetworkClient(), getPreferenceStore(), context);
        }
        return syncScheduler;
    }

    /**
     * This app's row in the platform voicemail status table.
     */
    public synchronized VoicemailSourceRegistry getMailboxManager() {
        if (voicemailSourceRegistry == null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            voicemailSourceRegistry = VoicemailSourceRegistry.create(telephonyManager, context, getPreferenceStore());
        }
        return voicemailSourceRegistry;
    }
}
