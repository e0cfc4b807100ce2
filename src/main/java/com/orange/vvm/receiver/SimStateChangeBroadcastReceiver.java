/*
 * Detects a SIM swap by comparing the device's MSISDN with the stored account id. SIM state extras
 * other than LOADED set a persisted swap-detected flag, which defers the comparison until LOADED
 * arrives; a connectivity event compares at once, but only when no flag is pending. On a mismatch,
 * voicemail and account data are wiped and activation is requested again. A ten-second timer,
 * started on some transitional SIM states and stopped on LOADED, logs an analytics event if it
 * runs out while an activation confirmation is pending. The fields are set at the start of each
 * onReceive, and the other methods rely on that.
 */
package com.orange.vvm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.telephony.SubscriptionManager;

import app.voicemail.control.VoicemailStore;

import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.service.SimSwapDetectorService;
import com.orange.vvm.settings.SourceSettings;
import com.orange.vvm.util.DeviceInfo;
import com.orange.vvm.util.Logger2;

/**
 * Listens for SIM state change notifications from the platform.
 */
public class SimStateChangeBroadcastReceiver extends BroadcastReceiver {

    private static final Logger2 LOG = Logger2.forClass(SimStateChangeBroadcastReceiver.class);

    private VoicemailStore voicemailClient;

    private SourceSettings accountSettings;

    /**
     * Belongs to this receiver instance only; the settings flag set alongside it is what other
     * instances see.
     */
    private ModemLagTimer timer;

    private Context context;

    /**
     * Checks if there was any change with the application's MSISDN, and sets this as the associated account with the
     * VVM service if necessary. If SIM swap was detected, then all existing data are removed
     * <p>
     * The locally stored MSISDN is obtained from the active account.
     *
     * @param msisdn String
     */
    private void checkSimSwap(String msisdn) {

        LOG.info("checkSimSwap() : msisdn = " + msisdn + ", current = " + accountSettings.getAccountId());
        // A null stored id means there is no account yet: the MSISDN is stored and, unlike the
        // other branch, no service status request is sent.
        if (accountSettings.getAccountId() == null) {
            LOG.info("checkSimSwap() : set account id = " + msisdn);
            accountSettings.setAccountId(msisdn);
        } else {
            // The comparison ignores case; any other difference counts as a SIM swap and resets
            // everything to the new MSISDN.
            if (!msisdn.equalsIgnoreCase(accountSettings.getAccountId())) {
                LOG.info("checkSimSwap() : sim swap detected");
                resetAccountSettings(msisdn);
            } else {
                LOG.info("checkSimSwap() : same msisdn. no changes");
            }
            LOG.info("checkSimSwap() : refresh");
            voicemailClient.requestServiceStatus2();
        }

    }

    private void resetAccountSettings(String msisdn) {

        LOG.info("resetAccountSettings() : set account id = " + msisdn);
        // The new id is stored first. Then settings, voicemails and greetings are wiped, the
        // MSISDN is taken off the ignored list and put back on it, and activation is requested
        // with the UI confirmation marked pending.
        accountSettings.setAccountId(msisdn);

        LOG.info("resetAccountSettings() : wipe account settings");
        accountSettings.wipeAccountSettings();
        accountSettings.removeIgnoredMsisdn(msisdn);

        LOG.info("resetAccountSettings() : wipe data");
        voicemailClient.wipeVoicemailData();

        LOG.info("resetAccountSettings() : wipe greetings");
        voicemailClient.wipeGreetingsData();

        accountSettings.addIgnoredMsisdn(msisdn);
        accountSettings.setFirstLaunch(true);

        LOG.info("resetAccountSettings() : request VVM activation");
        voicemailClient.requestActivation();

        accountSettings.setUserDeactivate(false);
        accountSettings.setServiceActivationUiConfirmationPending(true);
        voicemailClient.setSettingsString("None");

        try {
            // Blocks the calling thread for 3000 ms before returning; an interrupt ends the wait
            // early and sets the thread's interrupt flag again.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

    }

    private class ModemLagTimer extends CountDownTimer {

        public ModemLagTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Runs once, 10 s after start unless cancelled, and reads the pending flag at that
            // moment, not when the timer was started.
            if (accountSettings.isServiceActivationUiConfirmationPending()) {
                // SIM still not ready while an activation is pending
                OrangeVoicemailApplication.getEventBus().logEventWithOptionalParam(context, "activation_timeout", "Modem not ready");
                LOG.info("onReceive() : modem lag detected during activation step. Analytics sent");
            } else {
                LOG.info("onReceive() : modem lag detected. No analytics sent");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Nothing to do
        }
    }

    private void startTimer() {

        LOG.info("startTimer()");
        if (timer != null) {
            timer.cancel();
        }
        // Runs 10000 ms in all with 1000 ms ticks; any earlier timer of this instance was
        // cancelled above, so only one can fire.
        timer = new ModemLagTimer(10000, 1000);
        timer.start();
        // The flag lives in settings and outlasts this instance. stopTimer clears it even when
        // this instance holds no timer.
        accountSettings.setModemLagTimer(true);
    }

    private void stopTimer() {

        accountSettings.setModemLagTimer(false);
        LOG.info("stopTimer()");

        if (timer != null) {
            timer.cancel();
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        voicemailClient = DependencyResolver.getInstance().getPreferenceStore();
        accountSettings = DependencyResolver.getInstance().getNetworkClient();
        this.context = context;

        String accountId = DeviceInfo.getMsisdn2(context);
        // Without an MSISDN nothing is done: no flag changes, and no timer starts or stops.
        if (accountId == null) {
            return;
        }

        if (intent != null) {

            // trigger a MSISDN check if we have a connectivity event
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                LOG.info("onReceive() : [" + accountId + "] connectivity event, reason = "
                        + intent.getStringExtra(ConnectivityManager.EXTRA_REASON));

                // check only when no SIM event is pending
                if (!accountSettings.isSimSwapDetected()) {
                    checkSimSwap(accountId);
                }
                // Connectivity events return here, so their SIM state extras are never read.
                return;
            }

            String action = intent.getStringExtra("ss");
            // When the extras are missing, the state is null and the subscription id is the
            // invalid slot index; both are only logged.
            int subId = intent.getIntExtra("subscription", SubscriptionManager.INVALID_SIM_SLOT_INDEX);

            LOG.info("onReceive() : [" + accountId + "] subid = " + subId + ", state = " + action);

            if (action == null) {
                LOG.info("onReceive() : no SIM State");
            } else {
                if ("LOADED".equals(action)) {
                    // stop the modem lag timer if it is active
                    if (accountSettings.isModemLagTimer()) {
                        stopTimer();
                    }

                    // Example: NOT_READY starts the timer and sets the flag. A LOADED event within
                    // 10 s then stops the timer, compares MSISDNs, clears the flag and queues the
                    // swap detector service.
                    if (accountSettings.isSimSwapDetected()) {
                        checkSimSwap(accountId);
                        accountSettings.setSimSwapDetected(false);
                        // a SIM the check above did not take over is told to the user
                        SimSwapDetectorService.enqueue(context, new Intent(context, SimSwapDetectorService.class));
                    }
                } else if ("ABSENT".equals(action)
                        || "READY".equals(action)
                        || "UNKNOWN".equals(action)
                        || "NOT_READY".equals(action)
                        || "IMSI".equals(action)) {

                    // launch modem lag timer after receiving an inacceptable intent
                    if (!accountSettings.isModemLagTimer()) {
                        // Of the five transitional states, only READY, NOT_READY and IMSI start
                        // the timer, and only when no timer is flagged as running.
                        if (!"ABSENT".equals(action) && !"UNKNOWN".equals(action)) {
                            LOG.info("onReceive() : [" + accountId + "] subid = " + subId + ", state = " + action);
                            startTimer();
                        }
                    }

                    voicemailClient.setSettingsString("None");
                    if (!accountSettings.isSimSwapDetected()) {
                        // The flag stays set until a LOADED event runs the deferred check.
                        accountSettings.setSimSwapDetected(true);
                        LOG.info("onReceive() : sim event");
                    }

                } else {
                    // Any other state only resets the settings string.
                    voicemailClient.setSettingsString("None");
                }
            }
        }
    }
}
