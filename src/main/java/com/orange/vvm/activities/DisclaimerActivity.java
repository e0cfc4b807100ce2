/*
 * Shows the disclaimer screen, records that the user accepted it and, on the legacy Android path,
 * requests voicemail service activation and waits for the result. Clicks go through onClick.
 * Accepting on the legacy path disables the buttons, calls setupVvm and starts a 30-second
 * ActivationTimer. Status comes in as a SubscriberStatusEvent on the main thread through EventBus,
 * registered in onStart and unregistered in onStop or goToVoicemailsActivity. A ready or new
 * status moves on to VoicemailsActivity; if the timer ends first while activating is still true,
 * it re-enables the buttons and shows a failure dialog picked from the connectivity state.
 */
package com.orange.vvm.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.telephony.ConnectivityInfo;
import app.voicemail.control.VoicemailStore;
import app.voicemail.provisioning.ProvisioningStatus;
import vvm.sdk.client.api.core.event.SubscriberStatusEvent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.vvm.OrangeVoicemailActivity;
import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;
import com.orange.vvm.activities.fragments.ActivationHelperFragment;
import com.orange.vvm.activities.fragments.DisclaimerFragment;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.settings.SourceSettings;
import com.orange.vvm.util.DeviceInfo;
import com.orange.vvm.util.ErrorModals;
import com.orange.vvm.util.Logger2;
import com.orange.vvm.util.VoicemailUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <b>DisclaimerActivity is an internal activity that handles the disclaimer activation and the VVM provisioning<b/>
 */
public class DisclaimerActivity extends OrangeVoicemailActivity implements View.OnClickListener {

    private static final Logger2 LOG = Logger2.forClass(DisclaimerActivity.class);

    // resources
    private ProgressBar progressBar;
    /**
     * Obtained from the dependency resolver in onCreate and set to null in onDestroy, so nothing
     * may read it after the activity is destroyed.
     */
    private SourceSettings settingsManager;
    /**
     * Voicemail store used to request activation in setupVvm and the service status in onCreate.
     */
    private VoicemailStore accessFacade;
    /**
     * Current countdown, replaced by each setActivationInProgress(true) call and cancelled in
     * onDestroy.
     */
    private ActivationTimer activationTimer;
    // views
    private TextView readNowButton;
    private TextView contactSupportButton;
    private TextView helpActivationButton;
    private View acceptButton;
    /**
     * Hosts the no-network modal shown by showConnectivityError and hidden by
     * hideConnectivityError; activateView below hosts the status messages from showInfo.
     */
    private View connectivityErrorView;
    private View activateView;
    //
    private ProvisioningStatus subscriberStatus;
    /**
     * True from setActivationInProgress(true) until setActivationInProgress(false);
     * ActivationTimer.onFinish does nothing while it is false.
     */
    private boolean activating;
    /**
     * Created in onCreate and queried for network, airplane mode and SIM state.
     */
    private ConnectivityInfo deviceState;

    /**
     * Handles clicks on the disclaimer screen buttons
     */
    @Override
    public void onClick(View view) {
        // Dispatches on the view id of the four buttons that initUI registers with this listener.
        switch (view.getId()) {
            case R.id.accept_button:
                // accept button clicked
                LOG.debug("user accept TOS");
                // The terms are recorded as accepted before any other check, so this happens even
                // when the network check below fails.
                settingsManager.setTosAccepted();
                // On the legacy path activation runs inside this screen; on the other path
                // acceptance is stored and the user moves on at once.
                if (settingsManager.isLegacyAndroid()) {
                    ((OrangeVoicemailApplication) getApplicationContext()).activateOmtpStack();

                    // The network check comes after activateOmtpStack. With no network the
                    // disclaimer is not marked accepted and the buttons stay enabled, so the user
                    // can tap again.
                    if (!deviceState.hasNetwork()) {
                        showConnectivityError(R.string.notif_no_network, R.string.close, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The close button only hides the modal; the buttons were never
                                // disabled on this path.
                                hideConnectivityError();
                            }
                        });
                    } else {
                        // disable buttons
                        acceptButton.setEnabled(false);
                        readNowButton.setEnabled(false);
                        helpActivationButton.setEnabled(false);
                        contactSupportButton.setEnabled(false);
                        // accept disclaimer
                        settingsManager.setDisclaimerAccepted(true);
                        // service already activated
                        if (subscriberStatus != null && subscriberStatus == ProvisioningStatus.SUBSCRIBER_READY) {
                            // subscriberStatus only holds a value after a SubscriberStatusEvent
                            // has arrived, so a null status falls through to a fresh activation
                            // request and timer.
                            goToVoicemailsActivity();
                        } else {
                            // request service activation
                            setupVvm();
                            // start timer
                            setActivationInProgress(true);
                        }
                    }
                } else {
                    // accept disclaimer
                    settingsManager.setDisclaimerAccepted(true);
                    // go to voicemails activity
                    goToVoicemailsActivity();
                }
                break;
            case R.id.read_now_button:
                // read disclaimer button clicked
                VoicemailUtils.showDialogFragment(this, new DisclaimerFragment(), null);
                break;
            case R.id.help_activation_button:
                // help activation clicked
                VoicemailUtils.showDialogFragment(this, new ActivationHelperFragment(), null);
                break;
            case R.id.contact_support_button:
                // contact support button clicked
                // check for data connection
                if (!deviceState.hasNetwork()) {
                    showConnectivityError(R.string.notif_no_network, R.string.close, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideConnectivityError();
                        }
                    });
                } else {
                    // Opens the contact screen with the disclaimer-specific subject passed under
                    // the extra key object.
                    Intent intent = new Intent(this, ContactActivity.class);
                    intent.putExtra("object", getResources().getString(R.string.contact_support_window_disclaimer_parameter));
                    startActivity(intent);
                    // Logged only when the contact screen actually opens, not on the no-network
                    // path.
                    OrangeVoicemailApplication.getEventBus().logEvent(this, "click_activate_support", null);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get manager
        DependencyResolver manager = DependencyResolver.getInstance();
        // Both dependencies must be set before initUI and the checks below, which read them.
        settingsManager = manager.getNetworkClient();
        accessFacade = manager.getPreferenceStore();
        //
        deviceState = new ConnectivityInfo(this);

        // init crashlytics
        if (settingsManager.isImprovementProgram()) {
            // The Crashlytics instance is only obtained when the improvement program setting is
            // on.
            FirebaseCrashlytics.getInstance();
        }

        // check if application has been launched from external application
        final Intent intent = getIntent();
        if (intent != null) {
            // The extra defaults to false, so only callers that set it mark the launch as
            // external.
            final boolean isLaunchedFromExternal = intent.getBooleanExtra("launched_from_external", false);
            if (isLaunchedFromExternal) {
                LOG.debug("onCreate() : DisclaimerActivity launched from external application");
                settingsManager.setLaunchedFromBroadcast(true);
            }
        }

        // The layout must be inflated before initUI looks up its views.
        setContentView(R.layout.activity_disclaimer);

        // init UI
        initUI();

        // check timer activation
        if (!settingsManager.isServiceActivated() &&
                settingsManager.isServiceActivationUiConfirmationPending() &&
                settingsManager.isDisclaimerAccepted() &&
                settingsManager.isLegacyAndroid()) {
            // A pending activation from an earlier acceptance is picked up again: setupVvm's
            // confirmation flag is still set and the service is not yet activated, so the current
            // status is requested again.
            showInfo(R.string.service_status);
            // request service status
            accessFacade.requestServiceStatus2();
        }

        settingsManager.setGuideLaunched(false);

        LOG.debug("onCreate() : disclaimer accepted = " + settingsManager.isDisclaimerAccepted());

        // disclaimer already accepted
        if (settingsManager.isDisclaimerAccepted()) {
            // Already accepted: the tags are sent and the screen hands off to the voicemails
            // screen straight away.
            sendInitTags();
            goToVoicemailsActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // free manager
        LOG.debug("onDestroy() : settings manager = null");
        settingsManager = null;

        // Cancelling stops a pending onFinish from touching the views and showing a dialog after
        // the activity is gone.
        if (activationTimer != null) {
            activationTimer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A view of the disclaimer screen is logged each time it comes to the foreground.
        OrangeVoicemailApplication.getEventBus().logViewItem(this, "disclaimer");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // eventBus
        EventBus.getDefault().register(this);

        LOG.debug("onStart()");
        // Runs on every start, so the tags are logged again each time the screen becomes visible.
        sendInitTags();
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop pairs with the register call in onStart, so status
        // events stop while the screen is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus method
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscriberStatusEvent(SubscriberStatusEvent event) {
        // The latest status is kept so a later tap on accept can skip activation when it is
        // already SUBSCRIBER_READY.
        subscriberStatus = event.status;

        LOG.debug("onSubscriberStatusEvent() : disclaimer accepted = " + settingsManager.isDisclaimerAccepted());
        // update UI
        switch (subscriberStatus) {
            // New and ready are both treated as an activated service.
            case SUBSCRIBER_NEW:
            case SUBSCRIBER_READY:
                // service ready => go to voicemails
                LOG.debug("onSubscriberStatusEvent() : service activated");
                // The activation is stopped next, which clears activating, so the pending timer's
                // onFinish returns without showing an error.
                showInfo(R.string.service_activated);
                // stop timer
                setActivationInProgress(false);
                // check if disclaimer has been accepted
                if (settingsManager.isDisclaimerAccepted()) {
                    // The screen only moves on if the disclaimer was accepted; otherwise the user
                    // still has to accept first.
                    LOG.debug("onSubscriberStatusEvent() : disclaimer has been accepted");
                    // go to voicemails activity
                    goToVoicemailsActivity();
                }
                OrangeVoicemailApplication.getEventBus().logEvent(this, "disclaimer_vvm_activated", null);
                break;
            default:
                // Any other status re-enables every button so the user can act again; the
                // activation flag and timer are not changed here.
                LOG.debug("onSubscriberStatusEvent() : service not activated");
                // enable all buttons
                acceptButton.setEnabled(true);
                readNowButton.setEnabled(true);
                helpActivationButton.setEnabled(true);
                contactSupportButton.setEnabled(true);
                OrangeVoicemailApplication.getEventBus().logEventWithStringParam(this, "provision_status_unknown", "");
                break;
        }
    }

    /**
     * Sets activity UI
     * <p/>
     * Call this method after setContentView (in a override onCreate) to initialize UI
     * <p/>
     * Initializes Progress Bar, Read disclaimer Button and Accept Disclaimer Button
     */
    private void initUI() {
        // hide app bar
        getSupportActionBar().hide();

        // progress bar
        progressBar = findViewById(R.id.progressBar);

        // read button
        readNowButton = findViewById(R.id.read_now_button);
        // listen for clicked button
        readNowButton.setOnClickListener(this);

        // contact support button
        contactSupportButton = findViewById(R.id.contact_support_button);
        // listen for clicked button
        contactSupportButton.setOnClickListener(this);

        // initialize accept button
        acceptButton = findViewById(R.id.accept_button);
        // listen for clicked button
        acceptButton.setOnClickListener(this);

        // help activation button
        helpActivationButton = findViewById(R.id.help_activation_button);
        // listen for clicked button
        helpActivationButton.setOnClickListener(this);

        // These two views are looked up for showConnectivityError and showInfo, which show their
        // messages inside them.
        connectivityErrorView = findViewById(R.id.connectivity_error_view);
        activateView = findViewById(R.id.activate_view);
    }

    /**
     * Request VVM service activation
     */
    private void setupVvm() {
        LOG.debug("setupVVM() : request service activation");
        // The pending-confirmation flag set after the request is what onCreate checks on a later
        // creation to ask for the service status again.
        showInfo(R.string.service_activating);
        // request activation
        accessFacade.requestActivation();
        // activate timer activation
        settingsManager.setServiceActivationUiConfirmationPending(true);
    }

    /**
     * Displays an informative view
     */
    private void showInfo(int stringId) {
        // Uses activateView with button text id -1 and no listener, while showConnectivityError
        // uses the other view with a button text and listener.
        ErrorModals.showStatusWithTimeout(this, activateView, stringId, true, true, -1, null);
    }

    private void showConnectivityError(int stringId, int buttonStringId, View.OnClickListener listener) {
        ErrorModals.showStatusWithTimeout(this, connectivityErrorView, stringId, false, true, buttonStringId, listener);
    }

    private void goToVoicemailsActivity() {
        LOG.debug("goToVoicemailsActivity() : go to voicemail activity");
        // go to voicemails activity
        Intent intent = new Intent(this, VoicemailsActivity.class);
        // Unregistering as soon as it hands off keeps further status events from triggering a
        // second navigation while the activity finishes.
        startActivity(intent);

        EventBus.getDefault().unregister(this);
        finish();
    }

    private void hideConnectivityError() {
        connectivityErrorView.setVisibility(View.GONE);
    }

    private void setActivationInProgress(boolean start) {
        // Only the start path creates a timer; passing false hides the progress bar and clears
        // activating but leaves a running timer, whose onFinish then returns early.
        activating = start;

        progressBar.setVisibility(start ? View.VISIBLE : View.GONE);
        if (start) {
            if (activationTimer != null) {
                activationTimer.cancel();
            }
            // A 30 000 ms countdown ticking every 1 000 ms; any previous timer is cancelled first
            // so only one can reach onFinish.
            activationTimer = new ActivationTimer(1000 * 30, 1000);
            activationTimer.start();
        }
    }

    private void sendInitTags() {
        LOG.debug("sendInitTags()");
        // dual sim
        String volatileID = DeviceInfo.getMccMncList(this);
        if (volatileID != null) {
            OrangeVoicemailApplication.getEventBus().logEventWithStringParam(this, "dual_sim", volatileID);
        }
        // accessibility
        //check for accessibility features : font size
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
        // The font scale defaults to 1 when the system setting has no value.
        float fontSize = android.provider.Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE, 1f);
        OrangeVoicemailApplication.getEventBus().logEventWithStringParam(this, "param_font_scale", Float.toString(fontSize));

        //check for accessibility features : screen orientation
        Configuration config = getResources().getConfiguration();
        // The int orientation constant goes through Float.toString, so it is logged with a
        // decimal, e.g. 1 becomes 1.0.
        OrangeVoicemailApplication.getEventBus().logEventWithStringParam(this, "param_screen_orientation", Float.toString(config.orientation));

        //check for accessibility features : talkback
        if (accessibilityManager.isEnabled()) {
            // AccessibilityManager.isEnabled reports whether accessibility is on in general, and
            // any such state is logged as talkback.
            OrangeVoicemailApplication.getEventBus().logEventWithStringParam(this, "param_screen_reader", "talkback");
        }
        OrangeVoicemailApplication.getEventBus().logEventWithStringParam(this, "param_inverse_video", String.valueOf(isInversionModeEnabled()));
    }

    public boolean isInversionModeEnabled() {
        // Settings.Secure.getInt without a default throws when the setting has no value; that and
        // any other exception give false.
        try {
            return Settings.Secure.getInt(getContentResolver(), "accessibility_display_inversion_enabled") == 1;
        } catch (Exception e) {
            LOG.debug("isInversionModeEnabled() : settings not found");
            return false;
        }
    }

    /**
     * CountDownTimer
     */
    class ActivationTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public ActivationTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Ticks are ignored; only the end of the countdown matters.
         */
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Returns when activation has already ended, because setActivationInProgress(false)
            // does not cancel this timer.
            if (!activating) return;

            // hide progress bar and reset service activation
            setActivationInProgress(false);
            // enable all buttons
            acceptButton.setEnabled(true);
            readNowButton.setEnabled(true);
            helpActivationButton.setEnabled(true);
            contactSupportButton.setEnabled(true);

            // Default message kept when no cause matches; the checks run in order and the first
            // match wins: airplane mode, missing SIM, SIM not ready, no network, then the SIM
            // list.
            int message = R.string.activation_fails_default_content;
            // check airplane mode
            if (deviceState.isAirplaneMode()) {
                OrangeVoicemailApplication.getEventBus().logEventWithStringParam(DisclaimerActivity.this, "activation_timeout", "Airplane mode activated");
                message = R.string.activation_fails_airplane_mode;
            }
            // check sim card detection
            else if (deviceState.isSimAbsent()) {
                OrangeVoicemailApplication.getEventBus().logEventWithStringParam(DisclaimerActivity.this, "activation_timeout", "SIM absent");
                message = R.string.activation_fails_sim_missing;
            }
            // check sim card readiness
            else if (!deviceState.isSimReady()) {
                OrangeVoicemailApplication.getEventBus().logEventWithStringParam(DisclaimerActivity.this, "activation_timeout", "SIM not ready");
                message = R.string.activation_fails_sim_not_ready;
            }
            // check sms channel
            else if (!deviceState.hasNetwork()) {
                OrangeVoicemailApplication.getEventBus().logEventWithStringParam(DisclaimerActivity.this, "activation_timeout", "No SMS channel");
                message = R.string.activation_fails_no_connection;
            } else {
                // check dual sim
                String volatileID = DeviceInfo.getMccMncList(DisclaimerActivity.this);
                if (volatileID != null) {
                    // One part in the list gives the one-SIM message and two parts give the
                    // two-SIM message; any other count keeps the default message.
                    String[] parts = volatileID.split("\\|");
                    if (parts != null) {
                        switch (parts.length) {
                            case 1:
                                // check sim configuration
                                OrangeVoicemailApplication.getEventBus().logEventWithStringParam(DisclaimerActivity.this, "activation_timeout", "Dual SIM : SIM in wrong slot");
                                message = R.string.activation_fails_dual_sim_desc_one;
                                break;
                            case 2:
                                OrangeVoicemailApplication.getEventBus().logEventWithStringParam(DisclaimerActivity.this, "activation_timeout", "Dual SIM : wrong SIMs data or call setting");
                                message = R.string.activation_fails_dual_sim_desc_two;
                                break;
                        }
                    }
                } else {
                    // check native VVM activation
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // With no SIM list, devices on API level M or later get the native
                        // voicemail message, and older ones keep the default.
                        OrangeVoicemailApplication.getEventBus().logEventWithStringParam(DisclaimerActivity.this, "activation_timeout", "Native VVM activated");
                        message = R.string.activation_fails_check_native_vvm;
                    }
                }
            }
            // The OK listener does nothing; the buttons were already re-enabled above, so the user
            // can try again after closing the dialog.
            VoicemailUtils.showDialogWithoutNegativeButton(DisclaimerActivity.this, getResources().getString(R.string.activation_fails_default_title), getResources().getString(message), R.string.ok, true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }
}
