/*
 * A dialog fragment that records a greeting of the type named in its arguments to a path taken
 * from the preference store, plays the recording back, and asks the store to sync it to the
 * server. onCreate resolves the type, recorder, player, file path and length limit, and
 * onCreateView binds the views before setting the action bar title. The record button starts and
 * stops recording until the player layout is shown, and after that it toggles playback. The
 * isRecording flag is shared by the click handler, a delayed timer task, the recorder error
 * callback and onResume. A receiver registered in onResume and unregistered in onPause offers to
 * retry the last upload set when a greeting sync error arrives.
 */
package com.orange.vvm.activities.fragments.greetings;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.greeting.SyncItem;
import app.notification.NotificationCodes;
import omtp.stack.client.vvm.core.parser.BundleParser;
import app.voicemail.control.VoicemailStore;
import app.voicemail.greeting.GreetingData;
import app.voicemail.utils.PermissionUtils;

import com.orange.vvm.R;
import com.orange.vvm.activities.VoicemailsActivity;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.util.ErrorModals;
import com.orange.vvm.util.Logger2;
import com.orange.vvm.util.VoicemailUtils;
import com.orange.vvm.omtp.provider.NotificationIntentFilters;
import com.orange.vvm.voicemail.media.PlayerListener;
import com.orange.vvm.voicemail.media.RecorderErrorHandler;
import com.orange.vvm.voicemail.media.VoicemailPlayer;
import com.orange.vvm.voicemail.media.VoicemailRecorder;
import com.orange.vvm.views.ButtonWithRoundedProgressBar;
import com.orange.vvm.views.CheckableImageView;
import com.orange.vvm.views.bubbles.propagate.BubblePropagator;

import java.util.EnumSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Records a greeting, plays it back and requests its upload.
 */
public class GreetingRecorderFragment extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlayerListener, RecorderErrorHandler {

    private static final Logger2 LOG = Logger2.forClass(GreetingRecorderFragment.class);

    /**
     * Static, so every instance of this fragment shares it. Each onCreate replaces it, and
     * onDestroy destroys it and sets it to null. onProgress skips its UI update while it is null.
     */
    private static VoicemailPlayer voicemailPlayer;
    private VoicemailRecorder recorder;
    private GreetingsReceiver receiver;
    /**
     * Stays null until requestUpload builds it. It is kept so the error receiver's retry buttons
     * can send the same set again.
     */
    private Set<SyncItem> uploadSet;

    private String recordingPath;
    /**
     * True from a record click that starts recording until the next record click or a recorder
     * error. The delayed start in startRecording reads it again before it starts the recorder.
     */
    private boolean isRecording = false;
    /**
     * Length limit in milliseconds from maxDurationFor, passed to recorder.startRecording together
     * with recordingPath.
     */
    private int maxDuration;
    protected GreetingData greetingType;

    /**
     * Requested with request code 3. onRequestPermissionsResult only acts on that code.
     */
    private static final String[] RECORD_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};

    private TextView tipView;
    private ButtonWithRoundedProgressBar recordButton;
    protected View recordingView;
    private View permissionErrorView;
    protected BubblePropagator bubblePropagator;
    private CheckableImageView speakerButton;

    private Animation zoomInAnimation;
    private Animation zoomOutAnimation;
    private Animation recordingAnimation;
    private View playerLayout;
    private SeekBar seekBar;

    /**
     * Acquired when recording starts, or during playback with the speaker off. releaseProximity
     * releases it and sets it to null, so a second release does nothing.
     */
    private PowerManager.WakeLock wakeLock;
    private VoicemailStore voicemailStore;

    // region [View Actions]
    private void onPermissionGranted() {
        // Undoes what a denial shows: hides the permission error view and lets the user record.
        hidePermissionError();
        recordButton.setEnabled(true);
    }

    private void hidePermissionError() {
        permissionErrorView.setVisibility(View.GONE);
    }

    public void onPermissionDenied() {
        // Asks for the permission again, possibly through the rationale modal, and keeps recording
        // disabled until a later result grants it.
        requestRecordPermission(permissionErrorView);
        recordButton.setEnabled(false);
    }

    public void requestRecordPermission(View view) {
        // When a rationale is due, the request is only made from the OK button of a status modal
        // anchored to the given view, and that modal appears only if permissionErrorView is bound.
        // Otherwise the request is made at once. In both paths the result arrives in
        // onRequestPermissionsResult.
        if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
            if (permissionErrorView != null) {
                ErrorModals.showStatus(getActivity(), view, R.string.critical_permissions_rationale, false, R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestPermissions(RECORD_PERMISSIONS, 3);
                    }
                });
            }
        } else {
            requestPermissions(RECORD_PERMISSIONS, 3);
        }
    }

    /**
     * Needs greetingType to be set already, which onCreate does, because a switch on a null enum
     * throws NullPointerException. It also needs an attached activity, for the animations and the
     * permission check.
     */
    protected void bindViews(View view) {
        tipView = view.findViewById(R.id.record_tip);
        recordButton = view.findViewById(R.id.record_button);
        recordButton.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.record_btn_in));
        recordButton.setOnClickListener(this);
        permissionErrorView = view.findViewById(R.id.permission_error_view);

        View redoButton = view.findViewById(R.id.redo_button);
        redoButton.setOnClickListener(this);
        view.findViewById(R.id.small_save_button).setOnClickListener(this);

        playerLayout = view.findViewById(R.id.player);
        seekBar = view.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);

        bubblePropagator = view.findViewById(R.id.bubble_propagator);
        speakerButton = view.findViewById(R.id.speaker_button);
        speakerButton.setOnClickListener(this);

        recordingView = view.findViewById(R.id.background_bubble_fix);

        zoomInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.zoom_in);
        zoomOutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.zoom_out);
        recordingAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.record_btn_recording);

        // NORMAL, and any type without its own case, gets the generic own-greeting tip.
        switch (greetingType) {
            case VOICE_SIGNATURE:
                tipView.setText(getString(R.string.to_record_text_from_template));
                break;
            case BUSY:
                tipView.setText(getString(R.string.to_record_text_busy_greeting));
                break;
            case EXTENDED_ABSENCE:
                tipView.setText(getString(R.string.to_record_text_extended_absense_greeting));
                break;
            default:
                tipView.setText(getString(R.string.to_record_text_own_greeting));
                break;
        }

        // The record button stays enabled only while RECORD_AUDIO is held. Otherwise it is
        // disabled and the permission is requested.
        if (!PermissionUtils.hasPermissions(getActivity(), RECORD_PERMISSIONS)) {
            recordButton.setEnabled(false);
            requestRecordPermission(permissionErrorView);
        } else {
            recordButton.setEnabled(true);
        }
    }
    //endregion

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the arguments mark the greeting as already recorded, the screen goes straight to
        // the stopped state. stopRecording then loads the file at recordingPath into the player
        // and shows the player layout.
        if (getArguments().getBoolean("is_recorded_tag", false)) {
            tipView.setVisibility(View.GONE);
            stopRecording();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.record_button:
                onRecordClick();
                break;
            case R.id.redo_button:
                confirmRedo();
                break;
            case R.id.small_save_button:
                // Save requests the upload first. It then finishes the host activity and opens
                // VoicemailsActivity with a slide transition, so this screen does not wait for the
                // sync result.
                onSave();
                getActivity().finish();
                startActivity(new Intent(getActivity(), VoicemailsActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_left_out, R.anim.slide_left_in);
                break;
            case R.id.speaker_button:
                // Toggles the speaker, updates the accessibility description, and routes the
                // shared player to the loudspeaker or the earpiece. updateScreenState then picks
                // between the proximity wake lock and keep-screen-on.
                speakerButton.toggle();
                if (speakerButton.isChecked()) {
                    speakerButton.setContentDescription(getString(R.string.speaker_button_cd_on));
                } else {
                    speakerButton.setContentDescription(getString(R.string.speaker_button_cd_off));
                }
                voicemailPlayer.setLoudspeaker(getActivity().getApplicationContext(), speakerButton.isChecked());
                updateScreenState();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold the name of a GreetingData constant under the class name as key.
        // A missing value makes valueOf throw NullPointerException, and an unknown name throws
        // IllegalArgumentException.
        greetingType = GreetingData.valueOf(getArguments().getString(GreetingData.class.getName()));
        recorder = new VoicemailRecorder(this);
        voicemailPlayer = new VoicemailPlayer(getActivity(), this);
        receiver = new GreetingsReceiver();
        voicemailStore = DependencyResolver.getInstance().getPreferenceStore();
        // The path and length limit are fixed here, once for the greeting type. Every recording
        // and every playback in this fragment uses them.
        recordingPath = voicemailStore.getGreetingPath(greetingType);
        maxDuration = maxDurationFor(voicemailStore, greetingType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_greetings_recorder, container, false);
        bindViews(rootView);
        int titleId;
        switch (greetingType) {
            case VOICE_SIGNATURE:
                titleId = R.string.voice_signature_greeting;
                break;
            case BUSY:
                titleId = R.string.busy_greeting;
                break;
            case EXTENDED_ABSENCE:
                titleId = R.string.extended_absence_greeting;
                break;
            default:
                titleId = R.string.own_greeting;
                break;
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(titleId);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the bubble animation and drops any wake lock before the player and recorder are
        // destroyed.
        bubblePropagator.pauseAnimation();
        releaseProximity();
        if (voicemailPlayer != null) {
            voicemailPlayer.destroy();
            voicemailPlayer = null;
        }
        recorder.destroy();
    }

    protected void stopRecording() {
        LOG.info("stop recording");
        recorder.stopRecording();
        voicemailPlayer.load(Uri.parse("file://" + recordingPath), false);
        animatePlayer(true);
        recordButton.setImageResource(R.drawable.btn_play_big);
        recordButton.setAnimation(null);
        bubblePropagator.setPropagation(false);
    }

    @Override
    public void onError(int what) {
        LOG.error("error while recording code=" + what);
        // The recorder may report from another thread, so the reset is posted to the UI thread. It
        // only runs if recording is still marked active. It returns the screen to its pre-record
        // state without showing the player, so the next click starts recording again.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isRecording) {
                    isRecording = false;
                    recorder.stopRecording();
                    releaseProximity();
                    recordingView.setVisibility(View.VISIBLE);
                    recordButton.setAnimation(null);
                    bubblePropagator.setPropagation(false);
                    tipView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onPlaybackError(int what) {
        LOG.info("player error" + what);
        // A playback error resets the button and screen flags the same way a normal stop does.
        onPlaybackStopped();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shows the recording cover view again. onResume hides it only if recording is still in
        // progress.
        recordingView.setVisibility(View.VISIBLE);
        // Pairs with the registration in onResume. Without it the receiver would stay registered
        // after the fragment is paused.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user move the button's ring. For example, progress 50 of max 100 gives
        // 0.5. Updates made by onProgress pass fromUser false, so they do not loop back here.
        if (fromUser) {
            float fraction = (progress * 1.0f) / seekBar.getMax();
            recordButton.setProgress(fraction);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 3, the one used by requestRecordPermission, is handled.
        if (requestCode == 3) {
            if (PermissionUtils.allGranted(grantResults)) {
                onPermissionGranted();
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                // A denial disables recording and, while a rationale can still be shown, starts
                // the permission request again.
                onPermissionDenied();
            } else {
                // No rationale is due any more, so recording is disabled without asking again.
                recordButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes onPause's cover view and restarts the bubbles if recording was still running when
        // the fragment was paused.
        if (isRecording) {
            recordingView.setVisibility(View.GONE);
            bubblePropagator.resumeAnimation();
            bubblePropagator.setPropagation(true);
        }
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Reapplies the speaker button state to the audio route, because it may have changed while
        // the fragment was paused.
        audioManager.setSpeakerphoneOn(speakerButton.isChecked());

        IntentFilter filter = NotificationIntentFilters.greetingsFilter();
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Playback pauses while the user drags, so progress callbacks do not fight the thumb.
        voicemailPlayer.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the released position to a fraction for the player. For example, progress 30 of
        // max 120 seeks to 0.25.
        voicemailPlayer.seekToFraction((seekBar.getProgress() * 1.0f) / seekBar.getMax());
    }

    @Override
    public void onPlaybackStarted() {
        // Playing uses a fully opaque progress ring (255) and a pause icon. Stopped drops the
        // alpha to 200 and shows play. Both cases recompute the screen and proximity state.
        recordButton.setProgressAlpha(255);
        recordButton.setImageResource(R.drawable.btn_pause_big);
        updateScreenState();
    }

    @Override
    public void onProgress(final float progress) {
        // The player reports a fraction. It is posted to the UI thread and scaled to the seek bar,
        // so 0.4 with max 100 sets progress 40.
        LOG.info("player progress" + progress);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (voicemailPlayer != null) {
                    recordButton.setProgress(progress);
                    seekBar.setProgress((int) (progress * seekBar.getMax()));
                }
            }
        });
    }

    @Override
    public void onPlaybackStopped() {
        recordButton.setProgressAlpha(200);
        recordButton.setImageResource(R.drawable.btn_play_big);
        updateScreenState();
    }

    @Override
    public void onPrepared2() {

    }

    // region [Logical Actions]

    /**
     * Requests upload of the recorded greeting to the server
     */
    private void onSave() {
        requestUpload();
    }

    private void animatePlayer(boolean show) {
        // The player layout's visibility is what onRecordClick checks to choose between playback
        // and recording.
        playerLayout.startAnimation(show? zoomInAnimation : zoomOutAnimation);
        playerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Confirm click on redo button
     */
    private void confirmRedo() {
        // Only the positive button acts. The negative button passes no listener, so it just
        // dismisses the dialog.
        VoicemailUtils.showSimpleDialogWithResIds(getActivity(),
                R.string.greeting_confirm_redo_title,
                R.string.greeting_confirm_redo,
                R.string.no,
                R.string.yes,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        redoRecording();
                    }
                }, null);
    }

    /**
     * Redoing voicemail (recording again)
     */
    private void redoRecording() {
        LOG.info("redo recording");
        // Stops playback and hides the player, so the next record click records again, to the same
        // recordingPath. It also resets the icon and clears the progress ring.
        voicemailPlayer.stop();
        animatePlayer(false);
        tipView.setVisibility(View.VISIBLE);
        recordButton.setImageResource(R.drawable.btn_record);
        recordButton.setProgress(0);
    }

    /**
     * Request upload of local recording traced by variable {@link #greetingType} to server
     */
    private void requestUpload() {
        // Null and UNKNOWN types request nothing.
        if (greetingType != null && !greetingType.equals(GreetingData.UNKNOWN)) {
            LOG.info(String.format("Received request to upload a greeting of type:%s", greetingType.getValue()));
            // Every request carries UPLOAD_REQUIRED plus one item for the greeting type. For
            // example, BUSY gives {UPLOAD_REQUIRED, BUSY}.
            uploadSet = EnumSet.of(SyncItem.UPLOAD_REQUIRED);
            switch (greetingType){
                case VOICE_SIGNATURE:
                    LOG.info("Will upload voice signature (firstname/lastname) greetings");
                    uploadSet.add(SyncItem.VOICE_SIGNATURE);
                    break;
                case NORMAL:
                    LOG.info("Will upload normal greetings");
                    uploadSet.add(SyncItem.NORMAL);
                    break;
                case BUSY:
                    LOG.info("Will upload busy greetings");
                    uploadSet.add(SyncItem.BUSY);
                    break;
                case EXTENDED_ABSENCE:
                    LOG.info("Will upload extended absense greetings");
                    uploadSet.add(SyncItem.EXTENDED_ABSENCE);
                    break;
                default:
                    LOG.error("Couldn't find greeting type to be uploaded");
                    break;
            }
            // Size 2 means a type case matched. A type that reached the default branch leaves one
            // item, and nothing is synced.
            if(uploadSet.size() == 2){
                uploadGreetings(uploadSet);
            }
        }
    }

    private void uploadGreetings(Set<SyncItem> syncItems){
        // Shared by requestUpload and the retry buttons in GreetingsReceiver. It does nothing if
        // the store was not resolved.
        if(voicemailStore != null) voicemailStore.triggerGreetingsSync(syncItems);
    }

    private void onRecordClick() {
        // isShown is true only while the player layout and its ancestors are visible, that is,
        // after a recording has been stopped or loaded.
        if (playerLayout.isShown()) {
            voicemailPlayer.togglePlayPause();
        } else {
            // Apart from a recorder error, this is the only place isRecording changes. It
            // alternates start and stop on successive clicks.
            isRecording = !isRecording;
            tipView.setVisibility(View.GONE);
            if (isRecording) {
                startRecording();
            } else {
                stopRecording();
            }
        }
    }

    private void startRecording() {
        LOG.info("start recording");
        VoicemailUtils.playBeep();

        // The recorder starts 500 ms after the beep is requested. The wake lock, view and recorder
        // calls are all posted to the main thread, and skipped if recording was stopped meanwhile.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // ensure UI touch for main thread
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The recording may have been stopped, or the fragment detached, during
                        // the 500 ms delay. In that case nothing starts.
                        if (!isRecording || getActivity() == null) {
                            return;
                        }
                        // Acquired only if no lock is held, so a second start does not replace a
                        // lock that has not been released.
                        if (wakeLock == null) {
                            wakeLock = VoicemailUtils.acquireWakeLock(getActivity().getApplicationContext());
                        }
                        recordingView.setVisibility(View.GONE);
                        recordButton.startAnimation(recordingAnimation);
                        recorder.startRecording(recordingPath, maxDuration);
                        bubblePropagator.resumeAnimation();
                        bubblePropagator.setPropagation(true);
                    }
                });
            }
        }, 500L);
    }

    /**
     * Release proximity sensor
     */
    private void releaseProximity() {
        // The lock is set to null after release, so onError, onDestroy and updateScreenState can
        // all call this safely in any order.
        if (wakeLock != null) {
            VoicemailUtils.releaseWakeLock(wakeLock);
            wakeLock = null;
        }
    }

    private void updateScreenState() {
        // Both the wake lock and keep-screen-on are cleared first, so at most one is active
        // afterwards. When the player is not playing, both stay off.
        releaseProximity();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (voicemailPlayer.isPlaying()) {
            // Earpiece playback uses the proximity wake lock, and loudspeaker playback keeps the
            // screen on instead.
            if (!speakerButton.isChecked()) {
                LOG.info("init proximity sensor");
                wakeLock = VoicemailUtils.acquireWakeLock(getActivity().getApplicationContext());
            } else {
                LOG.info("add flag keep screen on");
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Max recorded voicemail duration in milliseconds. Allowed maximum is 4 minutes.
     */
    private static int maxDurationFor(VoicemailStore voicemailStore, GreetingData greetingData) {
        // Values from the store are seconds, converted to milliseconds. For example, NORMAL with
        // 30 gives 30000 ms. With 0 the fallback is 15000 ms, and VOICE_SIGNATURE with 0 gives
        // 10000 ms. BUSY and EXTENDED_ABSENCE never read the store and always get 15000 ms. Any
        // other type keeps 240000 ms and logs a warning.
        int referenceGreetingDuration = 0;
        int maxDuration = 240000;
        switch (greetingData) {
            case VOICE_SIGNATURE:
                referenceGreetingDuration = voicemailStore.getVoiceSignatureMaxDuration();
                break;
            case NORMAL:
                referenceGreetingDuration = voicemailStore.getNormalMaxDuration();
                break;
        }
        if (referenceGreetingDuration != 0) {
            maxDuration = referenceGreetingDuration * 1000;
        } else {
            switch (greetingData) {
                case VOICE_SIGNATURE:
                    maxDuration = 10000;
                    break;
                case NORMAL:
                case BUSY:
                case EXTENDED_ABSENCE:
                    maxDuration = 15000;
                    break;
                default:
                    LOG.warn(String.format("Unknown greeting type, it's max duration will be default max allowed duration of:%d.", maxDuration));
            }
        }

        // The result is capped at 240000 ms (four minutes). For example, a stored 300 seconds
        // becomes 300000 ms and is cut to 240000.
        if (maxDuration > 240000) {
            maxDuration = 240000;
        }

        LOG.info("max greeting length for " + greetingData.name() + "=" + maxDuration + "ms");
        return maxDuration;
    }
    //endregion

    /**
     * Receives greetings error broadcasts and offers to retry the upload
     */
    private class GreetingsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the greetings error action is handled, and other actions are ignored.
            switch (intent.getAction()) {
                case "com.orange.labs.uk.omtp.notification.GREETINGS_ERROR":
                    LOG.info("Greetings errors action");
                    NotificationCodes.ErrorCause error = BundleParser.getErrorCause(intent.getExtras());
                    // The error cause is parsed from the intent extras. Without one, no modal is
                    // shown.
                    if (error == null) {
                        LOG.error("GreetingsUpdateReceiver(): error cause not found");
                        return;
                    }
                    switch (error) {
                        // A file access failure shows the internal-failure modal. Fetch and upload
                        // errors show the network-failure modal. Other causes are ignored.
                        case GREETING_FILES_ACCESS:
                            ErrorModals.showSimpleErrorModal(getActivity(),
                                    R.string.greetings_synchronisation_internal_failure,
                                    R.string.dismiss, R.string.try_again, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // A retry resends the set stored by the last
                                            // requestUpload. It does nothing if this fragment
                                            // never saved.
                                            if(uploadSet != null){
                                                uploadGreetings(uploadSet);
                                            }
                                        }
                                    });
                            break;
                        case GREETING_FETCHING_ERROR:
                        case GREETING_UPLOAD_ERROR:
                            ErrorModals.showSimpleErrorModal(getActivity(),
                                    R.string.greetings_synchronisation_network_failure,
                                    R.string.dismiss, R.string.try_again, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if(uploadSet != null){
                                                uploadGreetings(uploadSet);
                                            }
                                        }
                                    });
                            break;
                    }
            }
        }
    }

}
