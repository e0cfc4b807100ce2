package vvm.client.lib.omtp.core.store;

import android.content.Context;
import android.content.Intent;

import app.greeting.SyncItem;
import app.notification.BroadcastNotifier;
import app.notification.NotificationListener;
import app.voicemail.account.AccountManager;
import app.voicemail.account.DefaultAccountManager;
import app.voicemail.account.SharedPrefsAccountStore;
import app.voicemail.callback.Callback;
import app.voicemail.greeting.GreetingData;
import app.voicemail.greeting.GreetingManager;
import app.voicemail.greeting.GreetingStore;
import app.voicemail.identity.AccountIdSource;
import app.voicemail.omtp.shared.core.model.VoicemailDatabase;
import app.voicemail.prefs.SharedPrefsVoicemailSettings;
import app.voicemail.prefs.SyncStateStore;
import app.voicemail.settings.VoicemailSettings;
import app.voicemail.subscription.SubscriptionDetails;

import com.orange.labs.uk.omtp.imap.CloseNutRequest;
import com.orange.labs.uk.omtp.imap.NutManager;
import com.orange.labs.uk.omtp.provider.OmtpProviderStore;
import com.orange.labs.uk.omtp.service.fetch.FetchHandler;
import com.orange.labs.uk.omtp.service.fetch.GreetingHandler;
import com.orange.labs.uk.omtp.sms.MessageSender;
import com.orange.labs.uk.omtp.sync.OmtpSyncScheduler;
import com.orange.labs.uk.omtp.sync.model.SyncType;
import com.orange.labs.uk.omtp.voicemail.NativeVoicemailStore;
import com.orange.labs.uk.omtp.voicemail.VoicemailPayload;
import com.orange.labs.uk.omtp.voicemail.VoicemailStore2;
import com.orange.labs.uk.omtp.voicemail.localvoicemailprovider.LocalVoicemailManager;
import com.orange.labs.uk.omtp.voicemail.localvoicemailprovider.LocalVoicemailStore;
import com.orange.vvm.util.Logger2;

import vvm.client.lib.omtp.core.fetch.MessageFetcher;

import java.util.List;
import java.util.Set;

/**
 * The voicemail stack's container (also known as AppContainer): builds the stack's stores and
 * helpers once, from the application context, and hands them out.
 * <p>
 * {@link #initialize(Context)} is idempotent and is first called from
 * LocalVoicemailContentProvider.onCreate, before the Application's onCreate: building the
 * container opens no database and queries no provider.
 */
public final class StoreFactory {

    private static final Logger2 LOG = Logger2.forClass(StoreFactory.class);

    private static StoreFactory instance;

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
    private final PendingEngine engine;
    private final NutManager nutManager;
    private final FetchHandler fetchHandler;

    private StoreFactory(Context context) {
        database = new VoicemailDatabase(context);
        notificationListener = new BroadcastNotifier(context);
        settings = new SharedPrefsVoicemailSettings(context);
        subscription = new SubscriptionDetails(context);
        accountManager = new DefaultAccountManager(new SharedPrefsAccountStore(context), new AccountIdSource() {
            @Override
            public String getAccountId() {
                return subscription.getSubscriberNumber();
            }
        });
        providerStore = new OmtpProviderStore(context);
        messageSender = new MessageSender(context, providerStore);
        VoicemailStore2 localVoicemailStore = LocalVoicemailStore.create(context);
        localStore = new LocalVoicemailManager(localVoicemailStore);
        nativeStore = NativeVoicemailStore.create(context);
        greetingStore = new GreetingStore(context);
        greetingStateStore = new SyncStateStore(context, "stack_greeting_state");
        voicemailListStore = new SyncStateStore(context, "stack_voicemail_list");
        fullSyncStore = new SyncStateStore(context, "stack_full_sync");
        engine = new PendingEngine();
        nutManager = new NutManager(engine, notificationListener);
        fetchHandler = new FetchHandler(context, accountManager, engine, localVoicemailStore,
                nativeStore, notificationListener);
    }

    /**
     * Builds the container on the first call; later calls return the same one.
     */
    public static synchronized StoreFactory initialize(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new StoreFactory(appContext != null ? appContext : context);
            LOG.info("initialize() : stack container built");
        }
        return instance;
    }

    /**
     * Null until {@link #initialize(Context)} ran.
     */
    public static synchronized StoreFactory getInstance() {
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

    public void close() {
        database.close();
    }

    /**
     * Stands where the stack's IMAP engine goes (ImapStore/ImapOperations, the sync engine, the
     * greeting operations), which is not written yet: each request is logged and a callback hears
     * an UnsupportedOperationException.
     */
    private static final class PendingEngine implements OmtpSyncScheduler, GreetingManager,
            CloseNutRequest, MessageFetcher, MessageFetcher.Connection, GreetingHandler {

        private static UnsupportedOperationException notAvailable(String request) {
            LOG.warn(request + " : the IMAP engine is not available");
            return new UnsupportedOperationException(request + " needs the IMAP engine");
        }

        @Override
        public void requestSync(SyncType syncType) {
            notAvailable("requestSync(" + syncType + ")");
        }

        @Override
        public void requestGreetingsSync(Set<SyncItem> syncItems) {
            notAvailable("requestGreetingsSync(" + syncItems + ")");
        }

        @Override
        public void setGreeting(GreetingData greetingData) {
            notAvailable("setGreeting(" + greetingData + ")");
        }

        @Override
        public void fetchSupportedGreetings(Callback<String> callback) {
            callback.onError(notAvailable("fetchSupportedGreetings()"));
        }

        @Override
        public void closeNut(Callback<Void> callback) {
            callback.onError(notAvailable("closeNut()"));
        }

        @Override
        public Connection getConnection() {
            return this;
        }

        @Override
        public void fetch(String uid, Callback<List<VoicemailPayload>> callback) {
            callback.onError(notAvailable("fetch(" + uid + ")"));
        }

        @Override
        public void handle(Intent intent) {
            notAvailable("handle(" + intent + ")");
        }
    }
}
