package com.orange.vvm.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.voicemail.account.Account;
import app.voicemail.control.VoicemailStore;
import app.voicemail.provisioning.ProvisioningStatus;
import app.greeting.SyncItem;
import com.orange.vvm.settings.SourceSettings;
import com.orange.vvm.util.Logger2;

import java.util.EnumSet;
import java.util.Set;

/**
 * Handles the scheduling of connections and syncs to the VVM server.
 */
public final class SyncScheduler {
  /**
   * Schedules syncs against the VVM server. Every public path may block the calling thread for
   * several seconds via Thread.sleep.
   */
  private static final Logger2 LOG = Logger2.forClass(SyncScheduler.class);

  private final SourceSettings voicemailState;
  private final VoicemailStore imapSession;
  private final Context context;

  private SyncScheduler(
      final SourceSettings voicemailState,
      final VoicemailStore imapSession,
      final Context context) {
    this.voicemailState = voicemailState;
    this.imapSession = imapSession;
    this.context = context;
  }

  /**
   * Starts a new IMAP synchronisation if needed
   */
  private void checkAndRequestSync(final String message, final boolean fromContentProvider) {
    // Pending greeting uploads are pushed on every call, whether or not a full sync is needed.
    launchPendingGreetingSynchronisation(fromContentProvider);
    if (voicemailState.isSyncNeeded()) {
      LOG.info("checkAndRequestIfSynchIsNeeded() : " + message);
      this.launchNewSynchronisation();
      // The flag is cleared only after launchNewSynchronisation returns, so it stays set during
      // that call's 4 s wait.
      voicemailState.setSyncNeeded(false);
    }
  }

  /**
   * Return true if current user's OMTP provisionning status allows IMAP synchronisation to be
   * started.
   */
  private boolean isUserReadyToStartImapSession() {
    // A missing account and a missing subscriber state both lead to false.
    ProvisioningStatus state = null;
    Account account = imapSession.getServiceStatus();
    if (account != null) {
      state = account.getProvisioningStatus();
    }

    if (state != null) {
      // Only the NEW and READY states allow a sync. Every other state is logged and refused.
      if (state.equals(ProvisioningStatus.SUBSCRIBER_NEW) || state.equals(ProvisioningStatus.SUBSCRIBER_READY)) {
        return true;
      } else {
        LOG.info(String.format("isUserReadyToStartImapSession() : Subscriber is in state:%s, ignoring NetworkChange", state.getLabel()));
      }
    } else {
      LOG.info("isUserReadyToStartImapSession() : Impossible to get current provisionning status");
    }
    return false;
  }

  /**
   * Launch a new IMAP synchronisation
   */
  private void launchNewSynchronisation() {
    // Blocks the calling thread for 4000 ms before requesting anything.
    final int delayBeforeSyncInMs = 4000;
    LOG.info(String.format("launchNewSynchronisation() : Posting delayed synchro with a delay of :%dms", delayBeforeSyncInMs));

    try {
      Thread.sleep(delayBeforeSyncInMs);
    } catch (final InterruptedException e) {
      LOG.warn("launchNewSynchronisation() : Scheduled IMAP synchronisation interrupted");
      Thread.currentThread().interrupt();
    }
    LOG.info("launchNewSynchronisation() : Launching greetings synchronisation.");
    // Greeting content is requested before the full IMAP sync is started.
    imapSession.triggerGreetingsSync(EnumSet.of(SyncItem.FETCH_GREETINGS_CONTENT));
    LOG.info("launchNewSynchronisation() : Launching scheduled IMAP synchronisation");
    imapSession.triggerFullSync();
  }

  /**
   * Launch a pending greetings action
   */
  private void launchPendingGreetingSynchronisation(final boolean fromContentProvider) {
    final Set<SyncItem> pending_upload = voicemailState.getGreetingUploadPending();
    // A null or empty set means nothing is pending, and the stored state is left untouched.
    if ((pending_upload == null) || (pending_upload.isEmpty())) {
      return;
    }
    // The 4000 ms wait applies only to calls triggered from the content provider.
    if (fromContentProvider) {
      final int delayBeforeSyncInMs = 4000;
      LOG.info(String.format("launchPendingGreetingSynchronisation() : Posting delayed pending greetings synchro with a delay of :%dms", delayBeforeSyncInMs));

      try {
        Thread.sleep(delayBeforeSyncInMs);
      } catch (final InterruptedException e) {
        LOG.warn("launchPendingGreetingSynchronisation() : Scheduled IMAP synchronisation interrupted");
        Thread.currentThread().interrupt();
      }
    }
    LOG.info("launchPendingGreetingSynchronisation() : Launching pending greetings synchronisation.");
    imapSession.triggerGreetingsSync(pending_upload);
    LOG.info("launchPendingGreetingSynchronisation() : Removing pending greeting upload action");
    // The pending set is replaced with an empty set right after triggerGreetingsSync returns, so a
    // later call does not send it again.
    voicemailState.setGreetingUploadPending(EnumSet.noneOf(SyncItem.class));
  }

  /**
   * Creates a new instance of this SyncScheduler.
   * @param voicemailState voicemail state
   * @param imapSession object used internally to set up IMAP connections to the VVM server
   * @param context application context
   * @return new instance of this SyncScheduler
   */
  public static SyncScheduler create(final SourceSettings voicemailState, final VoicemailStore imapSession, final Context context) {
    return new SyncScheduler(voicemailState, imapSession, context);
  }

  /**
   * Resets the number of consecutive server activate attempts to 0
   */
  public void resetActivateAttempts() {
    LOG.info("resetActivateAttempts() : reset");
    voicemailState.setServerActivateAttempts(0);
  }

  /**
   * Resets the number of consecutive sync attempts to 0
   */
  public void resetSyncAttempts() {
    LOG.info("resetSyncAttempts() : reset");
    voicemailState.setServerSyncAttempts(0);
  }

  /**
   * Try to activate Voicemail
   */
  public void tryToActivate() {
    final int attempts = voicemailState.getServerActivateAttempts();
    // Stored counts 0 to 16 allow an attempt, so there are at most 17 attempts until
    // resetActivateAttempts. Stored 16 runs the 17th, and stored 17 stops.
    if (attempts <= 16) {
      // The counter is incremented before the 3 s wait and the call, so an attempt in progress is
      // already counted.
      voicemailState.setServerActivateAttempts(attempts + 1);
      LOG.info("tryToActivate() : #" + voicemailState.getServerActivateAttempts());
      try {
        Thread.sleep(3000);
      } catch (final InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      imapSession.requestActivation();
    } else {
      LOG.info("tryToActivate() : max attempts reached");
    }
  }

  /**
   * Try to sync
   */
  public void tryToSync() {
    final int attempts = voicemailState.getServerSyncAttempts();
    // Same limit as tryToActivate: at most 17 sync attempts until resetSyncAttempts.
    if (attempts <= 16) {
      voicemailState.setServerSyncAttempts(attempts + 1);
      LOG.info("tryToSync() : #" + voicemailState.getServerSyncAttempts());
      try {
        Thread.sleep(3000);
      } catch (final InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      imapSession.triggerFullSync();
    } else {
      LOG.info("tryToSync() : max attempts reached");
    }
  }

  /**
   * Checks the current network state and starts a synchronisation when possible.
   */
  public void verifyConnectivityAndSynchronize(final boolean fromContentProvider) {
    boolean connected = false;
    final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo info = cm.getActiveNetworkInfo();
    // No active network means nothing is checked and the sync-needed flag is kept.
    if (info == null) {
      LOG.info("verifyConnectivityAndSynchronize() : Impossible to get current Network Information, skipping synchronisation need checking.");
      return;
    }
    switch (info.getType()) {
      case ConnectivityManager.TYPE_MOBILE: {
        // On mobile data the network must be actually connected, not just present.
        connected = info.isConnected();
        if (connected && isUserReadyToStartImapSession()) {
          checkAndRequestSync("[Data Connectivity] synchronisation is being requested", fromContentProvider);
        }
        break;
      }
      // On Wi-Fi, the mobile network only needs to be available, not connected, and the subscriber
      // must be in an allowed state.
      case ConnectivityManager.TYPE_WIFI:
        // On Wi-Fi, mobile data must also be available
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable() && isUserReadyToStartImapSession()) {
          checkAndRequestSync("[Data Connectivity] synchronisation through HIPRI is being requested", fromContentProvider);
        } else {
          LOG.info("verifyConnectivityAndSynchronize() : [Data Connectivity] Cannot start synchronisation through HIPRI, 3G is not available, or user is in wrong OMTP state");
        }
        break;
      // Any other network type leaves the sync-needed flag untouched.
      default:
        // Others are ignored
    }
  }
}
