package com.orange.labs.uk.omtp.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.greeting.SyncItem;
import app.notification.DataChannel;
import app.notification.GreetingsStatusUpdate;
import app.notification.Metadata;
import app.notification.Notification;
import app.notification.NotificationListener;
import app.voicemail.account.Account;
import app.voicemail.account.AccountManager;
import app.voicemail.callback.Callback;
import app.voicemail.greeting.GreetingData;
import app.voicemail.greeting.GreetingManager;
import app.voicemail.greeting.GreetingStore;
import app.voicemail.prefs.SyncStateStore;
import app.voicemail.provisioning.ProvisioningStatus;
import app.voicemail.settings.ActivationMode;
import app.voicemail.settings.VoicemailSettings;
import app.voicemail.store.VoicemailStore;
import app.voicemail.sync.SyncOptions;
import app.voicemail.sync.SyncStatus;

import com.android.email.mail.MessagingException;
import com.orange.labs.uk.omtp.imap.ImapSyncCallback;
import com.orange.labs.uk.omtp.imap.NoDataConnectionException;
import com.orange.labs.uk.omtp.service.fetch.GreetingHandler;
import com.orange.labs.uk.omtp.sync.model.SyncType;
import com.orange.labs.uk.omtp.voicemail.Voicemail;
import com.orange.labs.uk.omtp.voicemail.VoicemailImpl;
import com.orange.labs.uk.omtp.voicemail.VoicemailIntents;
import com.orange.labs.uk.omtp.voicemail.VoicemailPayload;
import com.orange.labs.uk.omtp.voicemail.VoicemailStore2;
import com.orange.vvm.util.Logger2;

import vvm.client.lib.omtp.core.fetch.MessageFetcher;
import vvm.client.lib.omtp.core.util.RetryBackoff;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stack's sync engine, over the mailbox (ImapVoicemailStore) and the device's stores. Its work
 * runs in order on the stack's IMAP executor, and only while the account has an IMAP server and
 * is NEW or READY:
 * <ul>
 * <li>local sync: the voicemails read on the device are marked seen on the server, those deleted
 * on the device (known from the last sync, gone from the local store) are deleted there;</li>
 * <li>full sync: a local sync, then the server's voicemails into the local store, one row per
 * message (source_data = uid, a new private file as _data), rows of messages gone from the
 * server deleted, the server's read state taken, the account's counts updated, and a fetch
 * (com.orange.labs.uk.omtp.VOICEMAIL_FETCH) asked for every voicemail without content;</li>
 * <li>greetings: the allowed types (METADATA_ACTION) and the greetings of the mailbox fetched,
 * a recording uploaded or a greeting made active (GREETINGS_STATUS_UPDATE once done).</li>
 * </ul>
 * Failures go through ImapSyncCallback (retries, authentication and network notifications); the
 * first success after a failed exchange, and each sync that succeeded, is notified as DATA_CHANNEL
 * connectivity OK (on which the app refreshes its list).
 */
public class ImapSyncEngine implements OmtpSyncScheduler, GreetingManager, GreetingHandler,
        MessageFetcher, MessageFetcher.Connection {

    private static final Logger2 LOG = Logger2.forClass(ImapSyncEngine.class);

    public static final String ACTION_VOICEMAIL_FETCH = "com.orange.labs.uk.omtp.VOICEMAIL_FETCH";

    /** The server uids the local store held after the last sync, and those read on the server. */
    private static final String KNOWN_UIDS = "uids";
    private static final String READ_UIDS = "read_uids";

    private final Context context;
    private final Executor executor;
    private final VoicemailStore imapStore;
    private final VoicemailStore2 localStore;
    private final VoicemailStore2 nativeStore;
    private final AccountManager accountManager;
    private final VoicemailSettings settings;
    private final SyncStateStore voicemailListStore;
    private final SyncOptions greetingOptions;
    private final NotificationListener notifier;

    public ImapSyncEngine(Context context, Executor executor, VoicemailStore imapStore,
                          VoicemailStore2 localStore, VoicemailStore2 nativeStore,
                          AccountManager accountManager, VoicemailSettings settings,
                          SyncStateStore voicemailListStore, GreetingStore greetingStore,
                          NotificationListener notifier) {
        this.context = context;
        this.executor = executor;
        this.imapStore = imapStore;
        this.localStore = localStore;
        this.nativeStore = nativeStore;
        this.accountManager = accountManager;
        this.settings = settings;
        this.voicemailListStore = voicemailListStore;
        this.greetingOptions = new SyncOptions(greetingStore);
        this.notifier = notifier;
    }

    /**
     * The mailbox can be reached: the account has its IMAP server and is NEW or READY.
     */
    private boolean isAccountReady() {
        Account account = accountManager.getAccountInfo();
        boolean ready = account != null && account.getImapUri() != null
                && (account.getProvisioningStatus() == ProvisioningStatus.SUBSCRIBER_NEW
                || account.getProvisioningStatus() == ProvisioningStatus.SUBSCRIBER_READY);
        if (!ready) {
            LOG.info("isAccountReady() : no synchronisation for " + account);
        }
        return ready;
    }

    /**
     * A failed exchange with the mailbox was reported; the next success reports the connection
     * back (DATA_CHANNEL connectivity OK).
     */
    private volatile boolean channelDown;

    /**
     * A callback that retries its operation (after the back-off) while ImapSyncCallback allows.
     */
    private abstract class EngineCallback<T> extends ImapSyncCallback<T> {
        EngineCallback() {
            super(context, notifier, accountManager, new AtomicInteger(RetryBackoff.ATTEMPTS));
        }

        abstract void run();

        abstract void done(T value);

        @Override
        public final void onSuccess(T value) {
            if (channelDown) {
                channelDown = false;
                notifier.onNotification(DataChannel.createConnectivityOk());
            }
            done(value);
        }

        @Override
        public void onError(Exception exception) {
            if (shouldRetry(exception)) {
                LOG.info("onError() : retrying after " + exception);
                RetryBackoff.pause(retryCounter);
                run();
            } else {
                handleError(exception);
            }
        }

        void handleError(Exception exception) {
            if (exception instanceof MessagingException || exception instanceof NoDataConnectionException) {
                channelDown = true;
            }
            super.onError(exception);
        }
    }

    @Override
    public void requestSync(final SyncType syncType) {
        requestSync(syncType, null);
    }

    @Override
    public void requestSync(final SyncType syncType, final Notification whenDone) {
        LOG.info("requestSync(" + syncType + ")");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isAccountReady()) {
                    return;
                }
                final Runnable done = new Runnable() {
                    @Override
                    public void run() {
                        if (whenDone != null) {
                            notifier.onNotification(whenDone);
                        }
                        notifier.onNotification(DataChannel.createConnectivityOk());
                    }
                };
                pushLocalChanges(syncType == SyncType.FULL_SYNCHRONIZATION ? new Runnable() {
                    @Override
                    public void run() {
                        fetchServerVoicemails(done);
                    }
                } : done);
            }
        });
    }

    private static Voicemail[] toArray(List<Voicemail> voicemails) {
        return voicemails.toArray(new Voicemail[0]);
    }

    /**
     * Pushes the read states and deletions made on the device, then runs next.
     */
    private void pushLocalChanges(final Runnable next) {
        final Set<String> localUids = new HashSet<>();
        final List<Voicemail> read = new ArrayList<>();
        Set<String> readOnServer = voicemailListStore.getIdentifiers(READ_UIDS);
        for (Voicemail voicemail : localStore.getAll()) {
            if (voicemail.hasProviderData()) {
                localUids.add(voicemail.getProviderData());
                if (voicemail.isRead() && !readOnServer.contains(voicemail.getProviderData())) {
                    read.add(voicemail);
                }
            }
        }
        final List<Voicemail> deleted = new ArrayList<>();
        for (String uid : voicemailListStore.getIdentifiers(KNOWN_UIDS)) {
            if (!localUids.contains(uid)) {
                deleted.add(VoicemailImpl.createBuilder().setProviderData(uid).build());
            }
        }
        final Runnable delete = new Runnable() {
            @Override
            public void run() {
                if (deleted.isEmpty()) {
                    next.run();
                    return;
                }
                new EngineCallback<Void>() {
                    @Override
                    void run() {
                        imapStore.deleteVoicemails(this, toArray(deleted));
                    }

                    @Override
                    void done(Void value) {
                        Set<String> known = voicemailListStore.getIdentifiers(KNOWN_UIDS);
                        for (Voicemail voicemail : deleted) {
                            known.remove(voicemail.getProviderData());
                        }
                        voicemailListStore.setIdentifiers(KNOWN_UIDS, known);
                        LOG.info("pushLocalChanges() : " + deleted.size() + " deleted on the server");
                        next.run();
                    }
                }.run();
            }
        };
        if (read.isEmpty()) {
            delete.run();
            return;
        }
        new EngineCallback<Void>() {
            @Override
            void run() {
                imapStore.updateVoicemails(this, toArray(read));
            }

            @Override
            void done(Void value) {
                Set<String> readUids = voicemailListStore.getIdentifiers(READ_UIDS);
                for (Voicemail voicemail : read) {
                    readUids.add(voicemail.getProviderData());
                }
                voicemailListStore.setIdentifiers(READ_UIDS, readUids);
                LOG.info("pushLocalChanges() : " + read.size() + " marked read on the server");
                delete.run();
            }
        }.run();
    }

    private void fetchServerVoicemails(final Runnable done) {
        new EngineCallback<List<Voicemail>>() {
            @Override
            void run() {
                imapStore.getVoicemails(this);
            }

            @Override
            void done(List<Voicemail> serverVoicemails) {
                mergeServerVoicemails(serverVoicemails);
                done.run();
            }
        }.run();
    }

    private void mergeServerVoicemails(List<Voicemail> serverVoicemails) {
        boolean nativeToo = settings.getManagementMode() == ActivationMode.NATIVE_AND_LOCAL;
        Map<String, Voicemail> local = new HashMap<>();
        for (Voicemail voicemail : localStore.getAll()) {
            if (voicemail.hasProviderData()) {
                local.put(voicemail.getProviderData(), voicemail);
            }
        }
        // Known from the last sync and gone from the local store: deleted on the device since, the
        // next local sync deletes it from the server.
        Set<String> known = voicemailListStore.getIdentifiers(KNOWN_UIDS);
        Set<String> serverUids = new HashSet<>();
        Set<String> readUids = new HashSet<>();
        int unread = 0;
        List<Uri> toFetch = new ArrayList<>();
        for (Voicemail server : serverVoicemails) {
            String uid = server.getProviderData();
            serverUids.add(uid);
            if (server.isRead()) {
                readUids.add(uid);
            } else {
                unread++;
            }
            Voicemail existing = local.remove(uid);
            if (existing == null && known.contains(uid)) {
                continue;
            }
            if (existing == null) {
                Uri uri = insert(server, nativeToo);
                if (uri != null) {
                    toFetch.add(uri);
                } else {
                    serverUids.remove(uid);
                }
            } else {
                if (server.isRead() && !existing.isRead()) {
                    localStore.updateVoicemail(existing.getUri(), VoicemailImpl.toBuilder(existing).setRead(true).build());
                }
                if (!existing.hasContent()) {
                    toFetch.add(existing.getUri());
                }
            }
        }
        // Those left were deleted from the mailbox elsewhere (telephone interface, another client).
        for (Voicemail gone : local.values()) {
            if (nativeToo && gone.getNativeUri() != null && !gone.getNativeUri().toString().isEmpty()) {
                nativeStore.delete(gone.getNativeUri());
            }
            localStore.delete(gone.getUri());
            if (gone.getData() != null && !gone.getData().isEmpty()) {
                new File(gone.getData()).delete();
            }
        }
        voicemailListStore.setIdentifiers(KNOWN_UIDS, serverUids);
        voicemailListStore.setIdentifiers(READ_UIDS, readUids);
        accountManager.updateAccountInfo(new Account.AccountUpdate()
                .setTotalCount(serverVoicemails.size())
                .setUnreadCount(unread));
        LOG.info("mergeServerVoicemails() : " + serverVoicemails.size() + " on the server, "
                + toFetch.size() + " to fetch");
        for (Uri uri : toFetch) {
            requestFetch(uri);
        }
    }

    /**
     * A new local row with its own private file (and, in NATIVE_AND_LOCAL mode, its copy in the
     * phone's voicemail provider); null when it could not be stored.
     */
    private Uri insert(Voicemail server, boolean nativeToo) {
        File file;
        try {
            file = File.createTempFile("voicemail", "", context.getDir("voicemail-data", Context.MODE_PRIVATE));
        } catch (IOException e) {
            LOG.warnWithThrowable("insert() : no file for " + server.getProviderData(), e);
            return null;
        }
        VoicemailImpl.Builder builder = VoicemailImpl.toBuilder(server).setData(file.getAbsolutePath());
        if (nativeToo) {
            Uri nativeUri = nativeStore.insert(server);
            if (nativeUri != null) {
                builder.setNativeUri(nativeUri);
            }
        }
        Uri inserted = localStore.insert(builder.build());
        if (inserted == null) {
            file.delete();
            return null;
        }
        Voicemail stored = localStore.getByUri(inserted);
        return stored != null ? stored.getUri() : inserted;
    }

    /**
     * Asks the fetch receiver to download the content of this local voicemail.
     */
    private void requestFetch(Uri uri) {
        Voicemail voicemail = localStore.getByUri(uri);
        if (voicemail == null) {
            return;
        }
        Intent intent = new Intent(ACTION_VOICEMAIL_FETCH)
                .setDataAndType(uri, context.getContentResolver().getType(uri))
                .putExtra(VoicemailIntents.EXTRA_VOICEMAIL_ID, voicemail.getProviderData())
                .setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * The greeting a set of sync items names (NORMAL, VOICE_SIGNATURE, BUSY, EXTENDED_ABSENCE).
     */
    private static GreetingData greetingOf(Set<SyncItem> syncItems) {
        for (GreetingData greetingData : GreetingData.values()) {
            if (greetingData != GreetingData.UNKNOWN && syncItems.contains(SyncItem.valueOf(greetingData.name()))) {
                return greetingData;
            }
        }
        return GreetingData.UNKNOWN;
    }

    @Override
    public void requestGreetingsSync(final Set<SyncItem> syncItems) {
        LOG.info("requestGreetingsSync(" + syncItems + ")");
        if (syncItems == null || syncItems.isEmpty()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isAccountReady()) {
                    return;
                }
                if (syncItems.contains(SyncItem.FETCH_GREETINGS_CONTENT)) {
                    fetchGreetings(null);
                }
                GreetingData greetingData = greetingOf(syncItems);
                if (syncItems.contains(SyncItem.UPLOAD_REQUIRED)) {
                    syncGreeting(SyncItem.UPLOAD_REQUIRED, greetingData);
                } else if (syncItems.contains(SyncItem.ONLY_CHANGE_REQUIRED)) {
                    syncGreeting(SyncItem.ONLY_CHANGE_REQUIRED, greetingData);
                }
            }
        });
    }

    /**
     * A greeting failure the server gave (VvmFetchingException) is notified as GREETINGS_ERROR
     * through ImapSyncCallback's throttle; others as any sync failure.
     */
    private abstract class GreetingCallback<T> extends EngineCallback<T> {
        @Override
        void handleError(Exception exception) {
            if (exception instanceof VvmFetchingException) {
                notifyGreetingsUploadFailure((VvmFetchingException) exception);
            } else {
                super.handleError(exception);
            }
        }
    }

    private void syncGreeting(final SyncItem syncItem, final GreetingData greetingData) {
        new GreetingCallback<SyncStatus>() {
            @Override
            void run() {
                imapStore.syncGreeting(this, syncItem, greetingData, greetingOptions);
            }

            @Override
            void done(SyncStatus value) {
                LOG.info("syncGreeting() : " + syncItem + " " + greetingData + " done");
                notifier.onNotification(GreetingsStatusUpdate.create(syncItem).build());
            }
        }.run();
    }

    /**
     * The allowed greeting types (broadcast as METADATA_ACTION and handed to the listener, if
     * any), then the greetings of the mailbox.
     */
    private void fetchGreetings(final Callback<String> listener) {
        new GreetingCallback<String>() {
            @Override
            void run() {
                imapStore.fetchGreeting(this);
            }

            @Override
            void done(String greetingTypes) {
                notifier.onNotification(Metadata.create(greetingTypes));
                if (listener != null) {
                    listener.onSuccess(greetingTypes);
                }
                syncGreeting(SyncItem.FETCH_GREETINGS_CONTENT, GreetingData.UNKNOWN);
            }

            @Override
            void handleError(Exception exception) {
                super.handleError(exception);
                if (listener != null) {
                    listener.onError(exception);
                }
            }
        }.run();
    }

    @Override
    public void setGreeting(GreetingData greetingData) {
        Set<SyncItem> syncItems = new HashSet<>();
        syncItems.add(SyncItem.ONLY_CHANGE_REQUIRED);
        syncItems.add(SyncItem.valueOf(greetingData.name()));
        requestGreetingsSync(syncItems);
    }

    @Override
    public void fetchSupportedGreetings(final Callback<String> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isAccountReady()) {
                    callback.onError(new IllegalStateException("The voicemail account is not ready"));
                    return;
                }
                fetchGreetings(callback);
            }
        });
    }

    /**
     * A greeting fetch request (com.orange.labs.uk.omtp.GREETING_FETCH): the greetings of the
     * mailbox are fetched.
     */
    @Override
    public void handle(Intent intent) {
        Set<SyncItem> syncItems = new HashSet<>();
        syncItems.add(SyncItem.FETCH_GREETINGS_CONTENT);
        requestGreetingsSync(syncItems);
    }

    @Override
    public Connection getConnection() {
        return this;
    }

    @Override
    public void fetch(String uid, Callback<List<VoicemailPayload>> callback) {
        imapStore.fetchVoicemails(uid, callback);
    }
}
