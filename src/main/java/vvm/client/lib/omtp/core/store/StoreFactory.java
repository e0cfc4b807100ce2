/*
 * Builds one process-wide set of voicemail-stack objects from an application context and hands
 * them out through getters. The constructor wires them in dependency order: the account manager
 * and notification broadcaster come first, and one single-thread IMAP executor is shared by the
 * IMAP store, the sync engine's work and the NUT close request. One engine object is returned
 * under three interfaces: greeting manager, sync scheduler and greeting handler. initialize
 * creates or replaces the instance under the class lock. getInstance only reads it, so callers get
 * null until initialize has run.
 */
package vvm.client.lib.omtp.core.store;

import android.content.Context;

import app.notification.BroadcastNotifier;
import app.notification.NotificationListener;
import app.voicemail.account.AccountManager;
import app.voicemail.account.DefaultAccountManager;
import app.voicemail.account.SharedPrefsAccountStore;
import app.voicemail.greeting.GreetingManager;
import app.voicemail.greeting.GreetingStore;
import app.voicemail.identity.AccountIdSource;
import app.voicemail.omtp.shared.core.model.VoicemailDatabase;
import app.voicemail.prefs.SharedPrefsVoicemailSettings;
import app.voicemail.prefs.SyncStateStore;
import app.voicemail.settings.VoicemailSettings;
import app.voicemail.subscription.SubscriptionDetails;

import com.orange.labs.uk.omtp.imap.ImapCloseNutRequest;
import com.orange.labs.uk.omtp.imap.ImapVoicemailStore;
import com.orange.labs.uk.omtp.imap.NutManager;
import com.orange.labs.uk.omtp.provider.OmtpProviderStore;
import com.orange.labs.uk.omtp.service.fetch.FetchHandler;
import com.orange.labs.uk.omtp.service.fetch.GreetingHandler;
import com.orange.labs.uk.omtp.sms.MessageSender;
import com.orange.labs.uk.omtp.sync.ImapSyncEngine;
import com.orange.labs.uk.omtp.sync.OmtpSyncScheduler;
import com.orange.labs.uk.omtp.voicemail.NativeVoicemailStore;
import com.orange.labs.uk.omtp.voicemail.VoicemailStore2;
import com.orange.labs.uk.omtp.voicemail.localvoicemailprovider.LocalVoicemailManager;
import com.orange.labs.uk.omtp.voicemail.localvoicemailprovider.LocalVoicemailStore;
import com.orange.vvm.util.Logger2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The voicemail stack's container (also known as AppContainer): builds the stack's stores and
 * helpers once, from the application context, and hands them out.
 * <p>
 * {@link #initialize(Context)} is idempotent and is first called from
 * LocalVoicemailContentProvider.onCreate, before the Application's onCreate: building the
 * container opens no database and queries no provider.
 */
public final class StoreFactory {

    /**
     * Used only to log each time initialize builds a container.
     */
    private static final Logger2 LOG = Logger2.forClass(StoreFactory.class);

    /**
     * Both statics are read and written only inside the synchronized static methods.
     * instanceContext is compared by identity to decide whether the current instance still fits
     * the caller's application.
     */
    private static StoreFactory instance;
    private static Context instanceContext;

    /**
     * Every field is final and set once in the constructor, so a container always hands out the
     * same objects; a different set only comes from a new instance built by initialize.
     */
    private final VoicemailDatabase database;
    private final NotificationListener notificationListener;
    private final VoicemailSettings settings;
    private final SubscriptionDetails subscription;
    private final AccountManager accountManager;
    private final OmtpProviderStore providerStore;
    private final MessageSender messageSender;
    private final LocalVoicemailManager localStore;
    private final VoicemailStore2 nativeStore;
    private final GreetingStore greetingStore;
    private final SyncStateStore greetingStateStore;
    private final SyncStateStore voicemailListStore;
    private final SyncStateStore fullSyncStore;
    private final ExecutorService imapExecutor;
    private final ImapSyncEngine engine;
    private final NutManager nutManager;
    private final FetchHandler fetchHandler;

    private StoreFactory(Context context) {
        // The one database handle of the container; close() closes it.
        database = new VoicemailDatabase(context);
        notificationListener = new BroadcastNotifier(context);
        settings = new SharedPrefsVoicemailSettings(context);
        subscription = new SubscriptionDetails(context);
        // The account id is read from the subscription each time it is asked for, not at
        // construction, so it follows the subscriber number as it is at that moment.
        accountManager = new DefaultAccountManager(new SharedPrefsAccountStore(context), new AccountIdSource() {
            @Override
            public String getAccountId() {
                return subscription.getSubscriberNumber();
            }
        });
        providerStore = new OmtpProviderStore(context);
        // The sender is given the provider store built on the line above, so that store must exist
        // first.
        messageSender = new MessageSender(context, providerStore);
        // This single store object is passed to localStore, the engine and the fetch handler, so
        // all three work on the same instance.
        VoicemailStore2 localVoicemailStore = LocalVoicemailStore.create(context);
        localStore = new LocalVoicemailManager(localVoicemailStore);
        nativeStore = NativeVoicemailStore.create(context);
        greetingStore = new GreetingStore(context);
        // Three state stores with distinct names. Only voicemailListStore is given to the engine
        // here; the greeting-state and full-sync stores are only reached through their getters.
        greetingStateStore = new SyncStateStore(context, "stack_greeting_state");
        voicemailListStore = new SyncStateStore(context, "stack_voicemail_list");
        fullSyncStore = new SyncStateStore(context, "stack_full_sync");
        // One worker thread runs all IMAP tasks submitted by the IMAP store, the engine and the
        // NUT request, one at a time in submission order. The thread is a daemon, so it does not
        // keep the JVM alive; close() leaves the executor running.
        imapExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "omtp-imap");
                thread.setDaemon(true);
                return thread;
            }
        });
        // The engine gets an IMAP store built on the same executor, account manager and notifier,
        // plus the local and native stores and the voicemail-list state store.
        engine = new ImapSyncEngine(context, imapExecutor,
                new ImapVoicemailStore(context, imapExecutor, accountManager, notificationListener),
                localVoicemailStore, nativeStore, accountManager, settings, voicemailListStore,
                greetingStore, notificationListener);
        // The NUT close request also runs on the shared IMAP executor.
        nutManager = new NutManager(new ImapCloseNutRequest(context, imapExecutor, accountManager),
                notificationListener);
        // The fetch handler works through the engine and the same local and native stores as the
        // engine.
        fetchHandler = new FetchHandler(context, accountManager, engine, localVoicemailStore,
                nativeStore, notificationListener);
    }

    /**
     * Builds the container on the first call; later calls with the same application return the
     * same one, a new Application (a new process) gets a new one.
     */
    public static synchronized StoreFactory initialize(Context context) {
        // The application context is kept so that the container does not hold on to an activity;
        // if getApplicationContext returns null, the passed context itself is used.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        // A rebuild happens when no instance exists or the application context is a different
        // object. For example, a second call from an activity of the same application resolves to
        // the same context and returns the existing container. A new Application object gets a
        // fresh container, and the old one is dropped without close().
        if (instance == null || instanceContext != appContext) {
            instanceContext = appContext;
            instance = new StoreFactory(appContext);
            LOG.info("initialize() : stack container built");
        }
        return instance;
    }

    /**
     * Null until {@link #initialize(Context)} ran.
     */
    public static synchronized StoreFactory getInstance() {
        // Synchronized like initialize, so a thread calling this sees the instance another thread
        // set.
        return instance;
    }

    public VoicemailDatabase getDatabase() {
        return database;
    }

    /**
     * The notifications of the stack, broadcast to the application.
     */
    public NotificationListener getNotificationListener() {
        return notificationListener;
    }

    public VoicemailSettings getSettings() {
        return settings;
    }

    public SubscriptionDetails getSubscription() {
        return subscription;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public OmtpProviderStore getProviderStore() {
        return providerStore;
    }

    public MessageSender getMessageSender() {
        return messageSender;
    }

    /**
     * The voicemails of the local provider (com.orange.labs.uk.omtp.provider.local).
     */
    public LocalVoicemailManager getLocalStore() {
        return localStore;
    }

    /**
     * This application's voicemails in the phone's voicemail provider (NATIVE_AND_LOCAL mode).
     */
    public VoicemailStore2 getNativeStore() {
        return nativeStore;
    }

    public GreetingStore getGreetingStore() {
        return greetingStore;
    }

    public SyncStateStore getGreetingStateStore() {
        return greetingStateStore;
    }

    public SyncStateStore getVoicemailListStore() {
        return voicemailListStore;
    }

    public SyncStateStore getFullSyncStore() {
        return fullSyncStore;
    }

    /**
     * The same engine object is also returned by getSyncScheduler and getGreetingHandler.
     */
    public GreetingManager getGreetingManager() {
        return engine;
    }

    public OmtpSyncScheduler getSyncScheduler() {
        return engine;
    }

    public NutManager getNutManager() {
        return nutManager;
    }

    public FetchHandler getFetchHandler() {
        return fetchHandler;
    }

    public GreetingHandler getGreetingHandler() {
        return engine;
    }

    /**
     * Only the database is closed. The other objects and the IMAP thread stay as they are, and
     * getDatabase keeps returning the closed handle.
     */
    public void close() {
        database.close();
    }
}
