package com.orange.labs.uk.omtp.imap;

import android.content.Context;

import app.voicemail.account.Account;
import app.voicemail.account.AccountManager;
import app.voicemail.callback.Callback;
import vvm.client.lib.omtp.core.store.StoreFactory;
import app.event.FetchFailureEvent;
import com.orange.vvm.util.Logger2;
import app.notification.NotificationCodes;
import app.notification.DataChannel;
import app.notification.GreetingsError;
import app.notification.NotificationListener;
import app.voicemail.provisioning.ProvisioningStatus;

import com.android.email.mail.AuthenticationFailedException;
import com.android.email.mail.MessagingException;
import com.orange.labs.uk.omtp.sync.VvmFetchingException;
import com.orange.labs.uk.omtp.voicemail.Voicemail;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ImapSyncCallback
 * <p>
 * Responsible for handling error conditions that arise within the IMAP Store during Sync operations:
 * <ul>
 * <li>Authentication failures - the provisioning status of the account is updated and an authentication error is notified
 * <li>IMAP failures - a network failure is notified
 * <li>Fetch failures - voicemails without content are marked as failed, the others as succeeded
 * </ul>
 */
public abstract class ImapSyncCallback<T> implements Callback<T> {

    private static final Logger2 LOG = Logger2.forClass(ImapSyncCallback.class);


    /*
     * Greetings failures (fetching the greeting content, or uploading/changing a greeting) are not notified
     *   on every occurrence. This shared counter starts at 3 and is decremented for each greeting related
     *   failure. Once it drops below 1, a notification may be sent and the counter is reset to its default.
     */
    private static final AtomicInteger greetingsCounter = new AtomicInteger(3);

    /**
     * The RetryCounter is set externally and responsible for determining the number of synchronisation
     * attempts to re-try if the initial sync fails
     */
    protected final AtomicInteger retryCounter;

    private final Context context;

    private final AccountManager accountDetailsProvider;

    private final NotificationListener notifier;

    public ImapSyncCallback(Context context,
                            NotificationListener notifier,
                            AccountManager accountDetailsProvider,
                            AtomicInteger retryCounter) {
        this.context = context;
        this.notifier = notifier;
        this.accountDetailsProvider = accountDetailsProvider;
        this.retryCounter = retryCounter;
    }

    /**
     * These checks compare the exact class. A subclass does not match, so onError only logs it in
     * its generic branch.
     */
    protected boolean isAuthenticationFailure(Exception exception) {
        return exception.getClass().equals(AuthenticationFailedException.class);
    }

    protected boolean isMessagingFailure(Exception exception) {
        return exception.getClass().equals(MessagingException.class);
    }

    protected boolean isFetchingFailure(Exception exception) {
        return exception.getClass().equals(VvmFetchingException.class);
    }

    protected boolean isNoDataConnectionFailure(Exception exception) {
        return exception.getClass().equals(NoDataConnectionException.class);
    }

    /**
     * Greetings failures are throttled by a static counter shared by every instance. From 3, the
     * third failure drops it to 0 and notifies, and the counter goes back to 3. After shouldRetry
     * sets it to 0 on an authentication failure, the next greetings failure notifies at once.
     */
    protected void notifyGreetingsUploadFailure(VvmFetchingException ex) {
        if ((ex != null) && (ex.getSyncItem() != null)) {
            LOG.info(String.format("shouldNotifyAboutGreetingsUploadFailure() : shouldNotifyAboutGreetingsUploadFailure() with an update type:%s", ex.getSyncItem()));
            // The decrement sits inside this log call's argument, which is evaluated at any log
            // level. Moving or removing the line stops the counter from moving.
            LOG.debug(String.format("shouldNotifyAboutGreetingsUploadFailure() : Is it good moment to send a Greeting Error notification to Source? counter:%s", greetingsCounter.getAndDecrement()));
            if (greetingsCounter.get() < 1) {
                switch (ex.getSyncItem()) {
                    case ONLY_CHANGE_REQUIRED:
                    case UPLOAD_REQUIRED:  // While uploading new WAV or changing option (TTS/WAV)
                        sendGreetingUpdateError(ex);
                        break;
                    case FETCH_GREETINGS_CONTENT:
                    case UNKNOWN:
                        sendGreetingsFetchingError();
                        break;
                    // Any other sync item still resets the counter below, but sends no
                    // notification.
                    default:
                        LOG.info(String.format("shouldNotifyAboutGreetingsUploadFailure() : Received %s, but no notification will be sent", ex.getSyncItem()));
                        break;
                }
                greetingsCounter.set(3);    // Restore the global counter to default
            }
        } else {
            LOG.info("shouldNotifyAboutGreetingsUploadFailure() : Received an exception which is not Greetings Releated");
        }
    }

    /*
     *  When a GreetingsOption operation Failed,
     *    send a GreetingsError notification about it
     */
    private void sendGreetingUpdateError(VvmFetchingException ex) {
        LOG.info("sendGreetingUpdateError() : Sending greeting upload/change error notification to source");
        notifier.onNotification(GreetingsError.createUploadError(ex.getSyncItem(), ex.getGreetingData()).retry(true).build());
    }

    /*
     *  When a GreetingsContent Fetching operation Failed,
     *    send a GreetingsError notification about it
     */
    private void sendGreetingsFetchingError() {
        LOG.info("sendGreetingsFetchingError() : Sending greetings fetching error notification to source");
        notifier.onNotification(GreetingsError.createFetchingError().build());
    }

    /**
     * Each call uses up one retry, except an authentication failure, which zeroes the counter
     * without decrementing. With the counter at 3, the first two failures return true (3 to 2,
     * then 2 to 1). The third reaches 0 and returns false. No-data-connection and fetching
     * failures still use up a retry but always return false.
     */
    protected boolean shouldRetry(Exception exception) {

        LOG.info(String.format("In shouldRetry(), checking error:%s", exception));
        final boolean isAuthFailure = isAuthenticationFailure(exception);

        /*
         * If an Authentication failure has occurred, obviously we can't continue.
         * Or if the retry counter has been depleted, considering all retries failed
         */
        if (isAuthFailure || retryCounter.decrementAndGet() == 0) {
            // Zero is terminal. Later calls decrement to negative values and return false until
            // the counter is set again from outside.
            retryCounter.set(0); // Stop updating the retryCounter
            if (isAuthFailure) {
                // Makes the next greetings failure notify immediately instead of waiting for the
                // count of 3.
                greetingsCounter.set(0);
                return false;
            }
        }

        // No retry when the failure occurred because there is no data connection
        if (isNoDataConnectionFailure(exception)) {
            return false;
        }

        // Fetching failures are not retried
        if (isFetchingFailure(exception)) {
            return false;
        }

        if (retryCounter.get() > 0) {
            return true;  // A retry should be triggered
        }

        // A counter that started at 0 or below arrives here at -1 and is pinned back to 0.
        retryCounter.set(0); // No more retries left by the caller. Stop updating the retryCounter
        return false;
    }

    @Override
    public void onError(final Exception exception) {
        // The branches are exclusive and match on exact class. Anything unmatched, including
        // subclasses, is only logged.
        if (isAuthenticationFailure(exception)) {
            LOG.error("onFailure() : Synchronization Failed Authentication Failure.");
            handleAuthenticationError((AuthenticationFailedException) exception);
        } else if (isMessagingFailure(exception)) {
            LOG.error("onFailure() : Synchronization Failed IMAP Failure.");
            notifier.onNotification(DataChannel.createNetworkFailure(context));
        } else if (isFetchingFailure(exception)) {
            // Every voicemail in the store is settled, not only the ones in the failed fetch.
            // Those without content become failed and the rest succeeded.
            for (final Voicemail voicemail : StoreFactory.getInstance().getLocalStore().getAll()) {
                if (!voicemail.hasContent()) {
                    LOG.info("onFailure() : " + voicemail.getNumber() + " no content. Mark as failed");
                    StoreFactory.getInstance().getLocalStore().markAsDownloadFailed(voicemail.getUri(), voicemail);
                } else {
                    LOG.info("onFailure() : " + voicemail.getNumber() + " has content. Mark as succeded");
                    StoreFactory.getInstance().getLocalStore().markAsDownloadSucceeded(voicemail.getUri(), voicemail);
                }
            }
            // Posted once, after the marking loop, with both values zero.
            EventBus.getDefault().post(new FetchFailureEvent(0L, 0L));

            LOG.error("onFailure() : Synchronization Failed fetch/update operation failed.");
        } else {
            LOG.error(String.format("onFailure() : Synchronization Failed Other Error: %s", exception.getMessage()));
        }
    }


    /**
     * This is a mechanism for handling authentication failures that arise during IMAP operations.
     * <p>
     * The failure cause is mapped to an error type and, where applicable, to a provisioning status which is
     * persisted on the account when it differs from the current one. The error is then notified.
     */
    private void handleAuthenticationError(AuthenticationFailedException exception) {

        // Requires a cause with a non-null message, otherwise this throws. Lower-casing with a
        // fixed locale makes the phrase matching below case-insensitive on any device locale.
        final String authenticationFailureCause = exception.getCause().getMessage().toLowerCase(Locale.UK);
        LOG.info("handleAuthenticationError() : Authentication Failed " + authenticationFailureCause);

        final Account account = accountDetailsProvider.getAccountInfo();
        // Without an account, neither the status update nor the notification happens.
        if (account == null) {
            LOG.info("handleAuthenticationError() : Inexistent account, ignoring update of provisioning status");
            return;
        }

        final NotificationCodes.AuthError errorType;
        ProvisioningStatus updatedProvisioningStatus = null;
        // The first matching phrase wins, so the order matters when a message contains more than
        // one phrase. Invalid password, unknown client and unrecognised text leave the
        // provisioning status unchanged.
        if (authenticationFailureCause.contains("user is blocked")) {
            updatedProvisioningStatus = ProvisioningStatus.SUBSCRIBER_BLOCKED;
            errorType = NotificationCodes.AuthError.BLOCKED_USER;
        } else if (authenticationFailureCause.contains("unknown user")) {
            updatedProvisioningStatus = ProvisioningStatus.SUBSCRIBER_UNKNOWN;
            errorType = NotificationCodes.AuthError.UNKNOWN_USER;
        } else if (authenticationFailureCause.contains("invalid password")) {
            errorType = NotificationCodes.AuthError.INVALID_PASSWORD;
        } else if (authenticationFailureCause.contains("service is not activated")) {
            updatedProvisioningStatus = ProvisioningStatus.SUBSCRIBER_PROVISIONED;
            errorType = NotificationCodes.AuthError.NOT_ACTIVATED;
        } else if (authenticationFailureCause.contains("mailbox not initialized")) {
            // User's mailbox has not yet been initialized
            updatedProvisioningStatus = ProvisioningStatus.SUBSCRIBER_NEW;
            errorType = NotificationCodes.AuthError.NOT_INITIALIZED;
        } else if (authenticationFailureCause.contains("service is not provisioned")) {
            updatedProvisioningStatus = ProvisioningStatus.SUBSCRIBER_UNKNOWN;
            errorType = NotificationCodes.AuthError.NOT_PROVISIONED;
        } else if (authenticationFailureCause.contains("unknown client")) {
            errorType = NotificationCodes.AuthError.UNKNOWN_CLIENT;
        } else {
            LOG.warn(String.format("handleAuthenticationError() : [Authentication Failed] Unknown response: %s", authenticationFailureCause));
            errorType = NotificationCodes.AuthError.UNKNOWN;
        }

        LOG.info(String.format("handleAuthenticationError() : [Provisioning Status] %s", updatedProvisioningStatus));
        // The status is persisted only when it differs from the current one. The account's current
        // status must not be null.
        if (updatedProvisioningStatus != null && !account.getProvisioningStatus().equals(updatedProvisioningStatus)) {
            LOG.info(String.format("handleAuthenticationError() : [Authentication Failure] Update account with provisioning status: %s", updatedProvisioningStatus));
            final Account.AccountUpdate accountUpdate = new Account.AccountUpdate().setProvisioningStatus(updatedProvisioningStatus);
            accountDetailsProvider.updateAccountInfo(accountUpdate);
        }

        LOG.info(String.format("handleAuthenticationError() : [Authentication Error] %s", errorType));
        // This is notified on every authentication failure that has an account, even when no
        // status changed.
        notifier.onNotification(DataChannel.createAuthenticationError(errorType));
    }
}
