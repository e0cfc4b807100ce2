/*
 * Runs each voicemail and greeting request as a task on the supplied executor, so every public
 * method returns at once and results arrive only through the callback. Inside the task, the
 * current account is read first; if none is available the callback gets an error and nothing else
 * runs, otherwise a new ImapOperations built from the shared context, account and notifier
 * performs the request and reports to that same callback. The store keeps no per-request state, so
 * concurrent calls share only the injected collaborators.
 */
package com.orange.labs.uk.omtp.imap;

import android.content.Context;

import app.voicemail.account.Account;
import app.voicemail.account.AccountManager;
import app.voicemail.callback.Callback;
import app.notification.NotificationListener;
import app.voicemail.store.VoicemailStore;
import app.voicemail.greeting.GreetingData;
import app.greeting.SyncItem;
import app.voicemail.sync.SyncOptions;
import app.voicemail.sync.SyncStatus;

import com.android.email.mail.MessagingException;
import com.orange.labs.uk.omtp.voicemail.Voicemail;
import com.orange.labs.uk.omtp.voicemail.VoicemailPayload;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * ImapVoicemailStore
 * <p>
 * Wrapper class for managing IMAP store operations.  IMAP operations are executed asynchronously
 * using the given executor
 */
public class ImapVoicemailStore implements VoicemailStore {
    private final Context context;
    /**
     * Runs every request; whether requests run one at a time or in parallel depends entirely on
     * this executor.
     */
    private final Executor executor;
    /**
     * Queried once per task, when the task runs, so account changes made after construction reach
     * later requests.
     */
    private final AccountManager accountDetailsProvider;
    /**
     * Only handed to each ImapOperations instance; this class sends no notifications itself.
     */
    private final NotificationListener notifier;

    public ImapVoicemailStore(Context context, Executor executor, AccountManager accountDetailsProvider, NotificationListener notifier) {
        this.context = context;
        this.executor = executor;
        this.accountDetailsProvider = accountDetailsProvider;
        this.notifier = notifier;
    }

    /**
     * Supplies account details at run time as opposed to construction time.
     * <p>
     * IMAP operations will then apply a null check and either continue, or populate the
     * callback object with an error
     *
     * @param callback Callback object that is parameterised at call time for the given operation
     * @return Account containing the details for the current user or null if the account cannot
     * be retrieved
     */
    private Account getAccountDetails(final Callback<?> callback) {
        final Account account = accountDetailsProvider.getAccountInfo();

        if (account == null) {
            // Reports through the callback instead of throwing, so callers need only the null
            // check. ImapSyncCallback.onError treats an exact MessagingException as an IMAP
            // failure, so such a callback turns a missing account into a network-failure
            // notification.
            callback.onError(new MessagingException("Imap Operation Failed - failed, Cannot get AccountDetails"));
        }

        // Null means the callback has already had its error, so callers must do nothing further
        // with it.
        return account;
    }

    @Override
    public void fetchGreeting(final Callback<String> callback) {
        // Account lookup and IMAP work both happen inside the task, so this method never blocks
        // and never reports errors synchronously.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Account account = getAccountDetails(callback);
                if (account != null) {
                    // A new ImapOperations for each request; none is cached, so each one uses the
                    // account as read at that moment.
                    final ImapOperations ops = new ImapOperations(context, account, notifier);
                    ops.fetchGreeting(callback);
                }
            }
        });
    }

    @Override
    public void syncGreeting(final Callback<SyncStatus> callback, final SyncItem syncItem, final GreetingData greetingData, final SyncOptions syncOptions) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Account account = getAccountDetails(callback);
                if (account != null) {
                    final ImapOperations ops = new ImapOperations(context, account, notifier);
                    // syncItem, greetingData and syncOptions are captured as given and handed
                    // unchanged to ImapOperations on the executor thread.
                    ops.syncGreeting(callback, syncItem, greetingData, syncOptions);
                }
            }
        });
    }

    @Override
    public void updateVoicemails(final Callback<Void> callback, final Voicemail... voicemails) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Account account = getAccountDetails(callback);
                if (account != null) {
                    final ImapOperations ops = new ImapOperations(context, account, notifier);
                    // The varargs array is captured by reference, so changes the caller makes to
                    // it before the task runs are seen by the operation.
                    ops.updateVoicemails(callback, voicemails);
                }
            }
        });
    }

    @Override
    public void getVoicemails(final Callback<List<Voicemail>> callback) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                final Account account = getAccountDetails(callback);
                if (account != null) {
                    final ImapOperations ops = new ImapOperations(context, account, notifier);
                    ops.getVoicemails(callback);
                }
            }
        });
    }

    @Override
    public void fetchVoicemails(final String since, final Callback<List<VoicemailPayload>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Account account = getAccountDetails(callback);
                if (account != null) {
                    final ImapOperations ops = new ImapOperations(context, account, notifier);
                    // since is passed on without any parsing or checking here.
                    ops.fetchVoicemails(since, callback);
                }
            }
        });
    }

    @Override
    public void deleteVoicemails(final Callback<Void> callback, final Voicemail... voicemails) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Account account = getAccountDetails(callback);
                if (account != null) {
                    final ImapOperations ops = new ImapOperations(context, account, notifier);
                    ops.deleteVoicemails(callback, voicemails);
                }
            }
        });
    }

    @Override
    public void getSyncStatuses(final Callback<List<SyncStatus>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Account account = getAccountDetails(callback);
                if (account != null) {
                    final ImapOperations ops = new ImapOperations(context, account, notifier);
                    ops.getSyncStatuses(callback);
                }
            }
        });
    }

    @Override
    public void fetchVoicemail(final Callback<VoicemailPayload> callback, final SyncStatus syncStatus) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Account account = getAccountDetails(callback);
                if (account != null) {
                    final ImapOperations ops = new ImapOperations(context, account, notifier);
                    // Unlike fetchVoicemails, this reports a single payload, for the entry
                    // described by syncStatus.
                    ops.fetchVoicemail(callback, syncStatus);
                }
            }
        });
    }
}
