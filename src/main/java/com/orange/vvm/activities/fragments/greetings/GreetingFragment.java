/*
 * Shows the greeting chooser: buttons for the normal and voice-signature greetings, plus busy and
 * extended-absence buttons that appear only when the account's greeting-ability bit mask includes
 * them. If the abilities are not yet known, onCreateView starts an asynchronous fetch, shows a
 * progress bar and arms a 15 second LoadingTimer. The fetch's success callback parses the reply
 * into the mask, reveals the supported buttons, ticks the active greeting and checks the audio
 * permission. While the screen is resumed, a GreetingsReceiver refreshes the recorded flags and
 * ticks on status broadcasts and shows error modals on error broadcasts. A click opens the
 * recorder either as a dialog or as a back-stacked fragment, depending on whether the screen came
 * from preferences.
 */
package com.orange.vvm.activities.fragments.greetings;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.voicemail.callback.Callback;
import app.voicemail.control.VoicemailStore;
import app.notification.NotificationCodes;
import omtp.stack.client.vvm.core.parser.BundleParser;
import app.voicemail.greeting.GreetingData;
import app.voicemail.utils.PermissionUtils;
import vvm.client.lib.omtp.core.store.StoreFactory;

import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;
import com.orange.vvm.activities.VoicemailsActivity;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.greeting.GreetingStatus;
import com.orange.vvm.settings.SourceSettings;
import com.orange.vvm.util.ErrorModals;
import com.orange.vvm.util.Logger2;
import com.orange.vvm.util.VoicemailUtils;
import com.orange.vvm.omtp.provider.NotificationIntentFilters;

public class GreetingFragment extends Fragment implements View.OnClickListener {

    /**
     * Only RECORD_AUDIO is checked; the recorder buttons are enabled only while every entry in
     * this array is granted.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO
    };
    private static final Logger2 LOG = Logger2.forClass(GreetingFragment.class);

    private VoicemailStore store;
    /**
     * Holds the greeting-ability mask and whether it has been fetched. It is resolved in onCreate,
     * so every later lifecycle method depends on onCreate having run first.
     */
    private SourceSettings settings;
    private Activity activity;
    /**
     * Both error views are assigned in bindViews and are null until onCreateView has run.
     */
    private View permissionErrorView;
    private View connectivityErrorView;
    private Button ownGreetingButton;
    private Button busyButton;
    private Button extendedAbsenceButton;
    private Button templateButton;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause.
     */
    private GreetingsReceiver greetingsReceiver;
    // 2 used params to check if user have updated his different IVR Greetings
    private boolean recordedNormal = false;
    private boolean recordedVoiceSignature = false;
    // Bit mask of the greeting types the account supports (4: busy, 8: extended absence)
    private int greetingFlags;
    /**
     * These work like the two flags above, for busy and extended absence. They are refreshed only
     * when the mask includes those types, so otherwise they stay false.
     */
    private boolean recordedBusy = false;
    private boolean recordedExtendedAbsence = false;

    /**
     * Set to true in onCreate and cleared after the first direct permission request. While it is
     * true, a denial with no rationale triggers a new request instead of the app-settings prompt.
     */
    private boolean permissionRequested;

    /**
     * Boolean set to true if the fragment has been started from PreferenceActivity.
     */
    private boolean openedFromPreferences;

    /**
     * Variable that holds a progress bar to the UI during the fetch of the type of greetings the
     * account is able to deal with.
     */
    private ProgressBar progressBar;

    /**
     * True from setLoading(true) until the fetch succeeds. It stays true after a failed fetch, so
     * the LoadingTimer's finish then shows the failure message.
     */
    private boolean loading;

    /**
     * Loading timer that hides the progress bar and shows an error message after 15 seconds.
     */
    private LoadingTimer loadingTimer;

    /**
     * Parses the greeting types supported by the account and stores them as a bit mask:
     * personal (1), voiceSignature (2), busyGreeting (4), extendedAbsenceGreeting (8).
     */
    private void parseGreetingFlags(String newVoicemail) {
        // Each check is a substring match, so order and separators in the reply do not matter;
        // e.g. a reply containing "personal" and "busyGreeting" gives 1 | 4 = 5.
        int messagetype = 0x00;
        if (newVoicemail.contains("personal")) {
            messagetype = 1;
        }
        if (newVoicemail.contains("voiceSignature")) {
            messagetype |= 2;
        }
        if (newVoicemail.contains("busyGreeting")) {
            messagetype |= 4;
        }
        if (newVoicemail.contains("extendedAbsenceGreeting")) {
            messagetype |= 8;
        }
        // The result is stored only in settings; the success callback reads it back to refresh
        // greetingFlags.
        settings.setFlagGreetingAbility(messagetype);
    }


    /**
     * Only the finish matters; onTick is empty, so the tick interval has no visible effect.
     */
    class LoadingTimer extends CountDownTimer {
        public LoadingTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Checking loading makes a finish after a successful fetch harmless, because
            // setLoading(false) does not cancel the timer.
            if (loading) {
                setLoading(false);
                // Tracked under the greeting_sync_failure tag; the close button hides the
                // connectivity error view again.
                showErrorModal(R.string.greetings_synchronisation_internal_failure, "greeting_sync_failure", R.string.close, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideConnectivityError();
                    }
                });
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored so the fetch callback and the permission helpers can reach the host. The cast
        // throws ClassCastException if the context is not an Activity.
        this.activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_greetings_chooser, container, false);
        // Skipped once abilities have been fetched; in that case bindViews alone uses the mask
        // read in onCreate.
        if (!settings.hasGotGreetingAbility()) {
            // Greeting abilities not fetched yet: fetch them while showing the progress bar
            progressBar = view.findViewById(R.id.progressBar);
            // The 15 second deadline starts before the request, so a reply that never arrives
            // still ends in an error message.
            setLoading(true);
            StoreFactory.getInstance().getGreetingManager().fetchSupportedGreetings(new Callback<String>() {
                @Override
                public void onError(Exception exception) {
                    // Only marks the abilities as not fetched. loading stays true, so the
                    // LoadingTimer later hides the progress bar and shows the failure, and the
                    // next creation of the view fetches again.
                    settings.setHasGotGreetingAbility(false);
                }

                @Override
                public void onSuccess(final String newVoicemail) {
                    // Posted to the UI thread because everything below changes views.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            settings.setHasGotGreetingAbility(true);
                            parseGreetingFlags(newVoicemail);
                            // Refreshed from settings so that later refreshes and icon updates see
                            // the new mask.
                            greetingFlags = settings.getFlagGreetingAbility();
                            LOG.error("greeting Flag" + greetingFlags);
                            // Mirrors bindViews: bits 4 and 8 show and wire the busy and
                            // extended-absence buttons. For example, a mask of 9 (1 | 8) shows
                            // extended absence but not busy.
                            if ((greetingFlags & 4) == 4) {
                                busyButton.setVisibility(View.VISIBLE);
                                busyButton.setOnClickListener(GreetingFragment.this);
                            }

                            if ((greetingFlags & 8) == 8) {
                                extendedAbsenceButton.setVisibility(View.VISIBLE);
                                extendedAbsenceButton.setOnClickListener(GreetingFragment.this);
                            }
                            // update UI content
                            LOG.error("onSuccess update Active Greeting UI");
                            updateButtonIcons();

                            setLoading(false);
                            // The permission check runs here because refreshGreetingState skips it
                            // until the abilities are known.
                            checkPermissions();
                        }
                    });
                }
            });
        }
        // Binds the buttons using greetingFlags as read in onCreate. When a fetch is pending, the
        // optional buttons stay as the layout defines them until the success callback shows them.
        bindViews(view);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.my_greetings);
        // Restarts only while a fetch is pending. Each restart gives a fresh 15 seconds, not the
        // time that was left.
        if (loading && loadingTimer != null) {
            // The deadline is cancelled in onStop, so it runs again while the fetch is pending.
            loadingTimer.cancel();
            loadingTimer.start();
        }
    }

    /**
     * Check if permissions are granted. If they are not and we had not asked them,
     * we ask. If they are not and we had already asked them, we show an error that
     * leads to the app settings.
     */
    private void checkPermissions() {
        boolean granted = PermissionUtils.hasPermissions(activity, PERMISSIONS);
        // A denial goes through requestPermissionsOrShowRationale and disables all four recorder
        // buttons; a grant hides the permission error and enables them.
        if (!granted) {
            showPermissionDenied();
        } else {
            showPermissionGranted();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.create_from_template_button:
                openGreetingRecorder(GreetingData.VOICE_SIGNATURE);
                break;
            case R.id.skip_button:
                skipToVoicemails();
                break;
            case R.id.create_own_greeting_button:
                openGreetingRecorder(GreetingData.NORMAL);
                break;
            case R.id.create_busy_greeting_button:
                openGreetingRecorder(GreetingData.BUSY);
                break;
            case R.id.create_extended_absence_greeting_button:
                openGreetingRecorder(GreetingData.EXTENDED_ABSENCE);
                break;
            default:
                break;
        }
        // Every click is logged to the event bus under its view id, including ids that match no
        // case.
        OrangeVoicemailApplication.getEventBus().logEventById(getActivity(), id, null);
    }


    /**
     * Reads arguments and resolves dependencies.
     *
     * @param savedInstanceState Saved state of this fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // With no arguments, or no flag among them, the screen counts as not opened from
        // preferences.
        openedFromPreferences = args != null && args.getBoolean("IS_OPENED_FROM_PREFERENCES_ARG", false);
        // Reset on every creation, so each new fragment instance makes one direct permission
        // request before it falls back to the settings prompt.
        permissionRequested = true;
        DependencyResolver dependencyResolver = DependencyResolver.getInstance();
        settings = dependencyResolver.getNetworkClient();
        store = dependencyResolver.getPreferenceStore();
        greetingsReceiver = new GreetingsReceiver();
        // Starting mask from an earlier fetch; bindViews relies on it before any new fetch
        // completes.
        greetingFlags = settings.getFlagGreetingAbility();
    }

    private void bindViews(View view) {
        ownGreetingButton = view.findViewById(R.id.create_own_greeting_button);
        // The recorder buttons start disabled; checkPermissions enables them once RECORD_AUDIO is
        // granted.
        ownGreetingButton.setEnabled(false);
        ownGreetingButton.setOnClickListener(this);
        templateButton = view.findViewById(R.id.create_from_template_button);
        templateButton.setEnabled(false);
        templateButton.setOnClickListener(this);
        busyButton = view.findViewById(R.id.create_busy_greeting_button);
        extendedAbsenceButton = view.findViewById(R.id.create_extended_absence_greeting_button);
        // Shown here only when supported; otherwise the buttons keep the visibility the layout
        // gives them and have no click listener.
        if ((greetingFlags & 4) == 4) {
            busyButton.setVisibility(View.VISIBLE);
            busyButton.setOnClickListener(this);
        }
        if ((greetingFlags & 8) == 8) {
            extendedAbsenceButton.setVisibility(View.VISIBLE);
            extendedAbsenceButton.setOnClickListener(this);
        }
        permissionErrorView = view.findViewById(R.id.permission_error_view);

        Button skipButton = view.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(this);
        // From preferences the skip button is removed, since skipToVoicemails would finish the
        // host activity.
        if (openedFromPreferences) {
            skipButton.setVisibility(View.GONE);
        }
        connectivityErrorView = view.findViewById(R.id.connectivity_error_view);
    }

    /**
     * Opens the greeting recorder for the given greeting type. Set up proper extras.
     */
    private void openGreetingRecorder(GreetingData key) {
        Bundle args = new Bundle();
        args.putString(GreetingData.class.getName(), key.name());
        // Selects the recorded flag that matches the key; any other GreetingData value passes
        // false.
        boolean is_recorded = key == GreetingData.NORMAL ? recordedNormal : key == GreetingData.VOICE_SIGNATURE ?
                recordedVoiceSignature : key == GreetingData.BUSY ? recordedBusy :
                key == GreetingData.EXTENDED_ABSENCE ? recordedExtendedAbsence :
                        false;
        args.putBoolean("is_recorded_tag", is_recorded);
        // From preferences the recorder opens as a GreetingRecorderDialog. Otherwise it replaces
        // the container and is added to the back stack, so Back returns to this chooser.
        if (openedFromPreferences) {
            VoicemailUtils.showDialogFragment(getActivity(), new GreetingRecorderDialog(), args);
        } else {
            GreetingRecorderFragment recorderFragment = new GreetingRecorderFragment();
            recorderFragment.setArguments(args);

            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_in, R.anim.slide_right_out).replace(R.id.container, recorderFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Displays an error in the connectivity error view and tracks it unless the tag is "tag_dont_track".
     */
    public void showErrorModal(int messageId, final String tag, int dismissButtonText, final View.OnClickListener dismissListener) {
        // Shows the message in the connectivity error view with a timeout. The tag is also the
        // tracked event name, logged with an empty parameter.
        ErrorModals.showStatusWithTimeout(getActivity(), connectivityErrorView, messageId, false, true, dismissButtonText, dismissListener);
        if (!tag.equals("tag_dont_track")) {
            OrangeVoicemailApplication.getEventBus().logEventWithStringParam(activity, tag, "");
        }
    }

    public void hideConnectivityError() {
        connectivityErrorView.setVisibility(View.GONE);
    }

    private void hidePermissionError() {
        permissionErrorView.setVisibility(View.GONE);
    }

    public void requestPermissionsOrShowRationale() {
        // There are three outcomes: a rationale whose OK button requests the permission, a direct
        // request on the first call, or a prompt leading to the app settings when the system
        // offers no rationale after that request. Both requests use request code 2.
        if (PermissionUtils.shouldShowRationale(activity, PERMISSIONS)) { // Show rationale
            // The error view is null before bindViews; in that case no rationale is shown.
            if (permissionErrorView != null) {
                ErrorModals.showStatus(activity, permissionErrorView,
                        R.string.critical_permissions_rationale,
                        false,
                        R.string.ok,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PermissionUtils.requestPermissions(activity, PERMISSIONS, 2);
                            }
                        });
            }
        } else { // Either permission denied or asked for first time. First time asks for permissions.
            // This branch runs only once per fragment instance; afterwards a denial with no
            // rationale reaches the settings prompt.
            if (permissionRequested) {
                PermissionUtils.requestPermissions(activity, PERMISSIONS, 2);
                permissionRequested = false;
            } else { // Show go settings, permission is permanently denied
                if (permissionErrorView != null) {
                    ErrorModals.showStatus(activity, permissionErrorView,
                            R.string.critical_permissions_rationale_go_settings,
                            false,
                            R.string.ok,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openAppSettings();
                                }
                            });
                }
            }
        }
    }

    private void openAppSettings() {
        Intent i = new Intent();
        // Opens this app's system details page, addressed by a package URI built from the app's
        // package name.
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivity(i);
    }

    public void showPermissionDenied() {
        requestPermissionsOrShowRationale();
        // The request or prompt runs first, then all four buttons are disabled, even the optional
        // ones that may be hidden.
        ownGreetingButton.setEnabled(false);
        templateButton.setEnabled(false);
        busyButton.setEnabled(false);
        extendedAbsenceButton.setEnabled(false);
    }

    public void showPermissionGranted() {
        hidePermissionError();
        ownGreetingButton.setEnabled(true);
        templateButton.setEnabled(true);
        busyButton.setEnabled(true);
        extendedAbsenceButton.setEnabled(true);
    }

    private void skipToVoicemails() {
        // The flag is saved in settings before leaving, and the host activity is finished so Back
        // does not return to this screen.
        settings.setGreetingScreenDisplayed(true);
        Intent intent = new Intent(getActivity(), VoicemailsActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_left_out, R.anim.slide_left_in);
        getActivity().finish();
    }

    private void updateRecordedState(GreetingData key) {
        // GreetingStatus.fromMessage derives the status for each key. Only RECORDED sets the flag;
        // any other status clears it.
        GreetingStatus status = GreetingStatus.fromMessage(key);
        switch (key) {
            case VOICE_SIGNATURE:
                recordedVoiceSignature = status.equals(GreetingStatus.RECORDED);
                break;
            case NORMAL:
                recordedNormal = status.equals(GreetingStatus.RECORDED);
                break;
            case BUSY:
                recordedBusy = status.equals(GreetingStatus.RECORDED);
                break;
            case EXTENDED_ABSENCE:
                recordedExtendedAbsence = status.equals(GreetingStatus.RECORDED);
                break;
        }
    }

    /**
     * Checks current store data, depending on it marks the button of the active greeting.
     */
    private void updateButtonIcons() {
        // One button gets the tick in its end drawable slot and the others are cleared. The busy
        // and extended-absence buttons are touched only when their bits are set. For BUSY with bit
        // 4 unset, nothing changes, so any earlier tick remains.
        GreetingData activeGreeting_new = store.getGreetingData();
        switch (activeGreeting_new) {
            case VOICE_SIGNATURE:
                templateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                ownGreetingButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if ((greetingFlags & 4) == 4) {
                    busyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                if ((greetingFlags & 8) == 8) {
                    extendedAbsenceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                break;

            case NORMAL:
                templateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                ownGreetingButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                if ((greetingFlags & 4) == 4) {
                    busyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                if ((greetingFlags & 8) == 8) {
                    extendedAbsenceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                break;

            case BUSY:
                // For example, with mask 12 and BUSY active, busy gets the tick and the normal,
                // template and extended-absence buttons are cleared.
                if ((greetingFlags & 4) == 4) {
                    ownGreetingButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    templateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    busyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                    if ((greetingFlags & 8) == 8) {
                        extendedAbsenceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
                break;
            case EXTENDED_ABSENCE:
                if ((greetingFlags & 8) == 8) {
                    ownGreetingButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    templateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    extendedAbsenceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                    if ((greetingFlags & 4) == 4) {
                        busyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
                break;

            default:
                templateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                ownGreetingButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if ((greetingFlags & 4) == 4) {
                    busyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                if ((greetingFlags & 8) == 8) {
                    extendedAbsenceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                break;
        }
    }

    /**
     * Sets boolean values based on the last recording status, then updates button check-marks.
     */
    private void refreshGreetingState() {
        updateRecordedState(GreetingData.NORMAL);
        updateRecordedState(GreetingData.VOICE_SIGNATURE);
        // The busy and extended-absence states are read only when the mask supports them.
        if ((greetingFlags & 4) == 4) {
            updateRecordedState(GreetingData.BUSY);
        }
        if ((greetingFlags & 8) == 8) {
            updateRecordedState(GreetingData.EXTENDED_ABSENCE);
        }
        updateButtonIcons();
        // Before the abilities are known, the fetch's success callback runs the permission check
        // instead.
        if (settings.hasGotGreetingAbility()) {
            checkPermissions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = NotificationIntentFilters.greetingsFilter();
        // Paired with onPause, so broadcasts are handled only while the screen is resumed. The
        // pair must stay balanced, because unregisterReceiver throws for a receiver that is not
        // registered.
        getActivity().registerReceiver(greetingsReceiver, intentFilter);
        OrangeVoicemailApplication.getEventBus().logViewItem(activity, "greetings");
        // Refreshing on each resume picks up greeting changes made while the screen was not
        // resumed.
        refreshGreetingState();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(greetingsReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the deadline while the screen is hidden; onStart restarts it if the fetch is still
        // pending.
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        // progressBar is assigned only in the fetch branch of onCreateView, which is the only path
        // that leads here.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            // Sets a 15000 ms deadline; the 1000 ms interval only drives the empty onTick.
            loadingTimer = new LoadingTimer(15000, 1000);
            loadingTimer.start();
        }
    }

    private class GreetingsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A status update re-reads the recorded state and ticks; an error broadcast reads its
            // cause from the intent extras.
            switch (action) {
                case "com.orange.labs.uk.omtp.notification.GREETINGS_STATUS_UPDATE":
                    LOG.info("Greetings status update action");
                    refreshGreetingState();
                    break;
                case "com.orange.labs.uk.omtp.notification.GREETINGS_ERROR":
                    LOG.error("Greetings errors action");
                    NotificationCodes.ErrorCause error = BundleParser.getErrorCause(intent.getExtras());
                    if (error == null) {
                        LOG.error("GreetingsUpdateReceiver() : error cause not found");
                    } else {

                        // Fetch and upload errors show the network failure message and file access
                        // errors the internal failure message; any other cause shows nothing.
                        switch (error) {
                            case GREETING_FETCHING_ERROR:
                            case GREETING_UPLOAD_ERROR:
                                ErrorModals.showSimpleErrorModal(getActivity(), R.string.greetings_synchronisation_network_failure, R.string.dismiss, R.string.try_again, null);
                                break;
                            case GREETING_FILES_ACCESS:
                                ErrorModals.showSimpleErrorModal(getActivity(), R.string.greetings_synchronisation_internal_failure, R.string.dismiss, R.string.try_again, null);
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
