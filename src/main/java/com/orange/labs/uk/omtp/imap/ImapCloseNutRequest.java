package com.orange.labs.uk.omtp.imap;

import android.content.Context;

import app.voicemail.account.Account;
import app.voicemail.account.AccountManager;
import app.voicemail.callback.Callback;

import com.android.email.mail.MessagingException;

import java.util.concurrent.Executor;

/**
 * This class closes IMAP NUT
 */
public class ImapCloseNutRequest implements CloseNutRequest {
    private final Context context;
    private final Executor executor;
    private final AccountManager accountDetailsProvider;

    public ImapCloseNutRequest(Context context, Executor executor, AccountManager accountDetailsProvider) {
        this.context = context;
        this.executor = executor;
        this.accountDetailsProvider = accountDetailsProvider;
    }

    /**
     * This method supplies account details at run time as opposed to construction time.
     *
     * @return Account containing the details for the current user or null if the account cannot
     * be retrieved
     */
    private Account getAccountDetails() {
        // Unlike ImapVoicemailStore, no error is reported here; closeNut handles a null account
        // itself.
        final Account account = accountDetailsProvider.getAccountInfo();
        return account;
    }

    /*
     * Tries to obtain an ImapStore instance
     */
    private ImapStore createStore(Account account) {
        // Returns null both when the account has no IMAP URI and when creation throws. The
        // exception is dropped, so the caller cannot tell these two cases apart.
        try {
            if (account.getImapUri() != null) {
                return ImapStore.create(account.getImapUri(), context, null);
            }
        } catch (MessagingException e) {
            // fall through and return null
        }
        return null;
    }

    @Override
    public void closeNut(final Callback<Void> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Each path reports exactly once. A missing account or store gives an error here;
                // otherwise the store's closeNut owns the callback.
                final Account account = getAccountDetails();
                if (account == null) {
                    callback.onError(new Exception("closeNutRequest failed, we can't get AccountDetails"));
                    return;
                }
                ImapStore store = createStore(account);
                if (store != null) {
                    store.closeNut(callback);
                } else {
                    callback.onError(new IllegalStateException("Impossible to instantiate a new OMTP IMAP store."));
                }
            }
        });
    }

}
