/*
 * Drives the first-run greetings screen under Robolectric against an account that FlowsSupport
 * activates on a VoicemailPlatform in setUp. Each test opens GreetingsActivity, or reaches it from
 * the VoicemailsActivity drawer, and clicks its buttons. It then checks the views, the activities
 * started, the greeting file on disk and what reached the platform. setUp waits for a
 * GREETINGS_STATUS_UPDATE broadcast, so the account's greetings are fetched before any test
 * starts. tearDown closes the platform that setUp opened, so each test gets a fresh one.
 */
package com.orange.vvm.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import app.greeting.SyncItem;
import app.notification.BroadcastNotifier;
import app.notification.GreetingsError;
import app.voicemail.control.VoicemailStore;
import app.voicemail.greeting.GreetingData;

import com.google.android.material.navigation.NavigationView;
import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;
import com.orange.vvm.activities.fragments.greetings.GreetingRecorderDialog;
import com.orange.vvm.activities.fragments.greetings.GreetingRecorderFragment;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.voicemail.media.VoicemailRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import standin.VoicemailPlatform;

/** The greeting chooser and recorder of the first-run greetings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 30)
public class GreetingsFlowsTest {

    /**
     * The application built from the manifest; the FlowsSupport helpers take it to grant
     * permissions, activate the account and read the last broadcasts.
     */
    private final OrangeVoicemailApplication app = ApplicationProvider.getApplicationContext();
    private VoicemailPlatform platform;
    /**
     * Preference store from DependencyResolver; it gives the path the recorder writes the normal
     * greeting to.
     */
    private VoicemailStore store;

    @Before
    public void setUp() throws Exception {
        FlowsSupport.grantDevicePermissions(app);
        // Any media source reports a 3000 ms duration, so the player shown after recording can
        // prepare without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The account is activated before any screen opens; the returned platform is closed in
        // tearDown.
        platform = FlowsSupport.activatedAccount(app, false);
        store = DependencyResolver.getInstance().getPreferenceStore();
        // the ready account's greetings are fetched first
        FlowsSupport.await("greetings fetched", () -> FlowsSupport.last(app, "com.orange.labs.uk.omtp.notification.GREETINGS_STATUS_UPDATE") != null);
    }

    @After
    public void tearDown() throws Exception {
        platform.close();
    }

    /**
     * Builds and resumes GreetingsActivity, then waits until the progress bar is gone, which is
     * when the greeting types are loaded; tests that read the type buttons rely on this wait.
     */
    private GreetingsActivity openGreetings() throws InterruptedException {
        GreetingsActivity activity = Robolectric.buildActivity(GreetingsActivity.class).setup().get();
        FlowsSupport.await("greeting types fetched", () -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void chooserShowsTheTypesThePlatformOffersAndWaitsForTheMicrophone() throws Exception {
        // Of the optional types only busyGreeting is allowed, so the busy button shows and the
        // extended absence button stays gone.
        platform.setGreetingTypesAllowed("personal,voiceSignature,busyGreeting");
        GreetingsActivity activity = openGreetings();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.create_busy_greeting_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.create_extended_absence_greeting_button).getVisibility());
        // no microphone yet: the buttons stay off and the permission is asked for
        assertFalse(activity.findViewById(R.id.create_own_greeting_button).isEnabled());
        // The activity asks for RECORD_AUDIO with request code 2; the result delivered below must
        // carry the same code to enable the buttons.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The grant goes into the shadow first, so both the app's permission check and its result
        // callback see it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.findViewById(R.id.create_own_greeting_button).isEnabled());
        assertTrue(activity.findViewById(R.id.create_busy_greeting_button).isEnabled());

        // the types are fetched once: the next opening shows them at once
        platform.setGreetingTypesAllowed("personal");
        // Built without openGreetings: the busy button shows even though the platform now allows
        // only personal, which proves the cached types are used.
        GreetingsActivity again = Robolectric.buildActivity(GreetingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.create_busy_greeting_button).getVisibility());

        // Skipping marks the greeting screen as displayed in the source settings, starts
        // VoicemailsActivity and finishes this screen.
        again.findViewById(R.id.skip_button).performClick();
        assertTrue(DependencyResolver.getInstance().getNetworkClient().isGreetingScreenDisplayed());
        assertEquals(VoicemailsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void recordingThenSavingUploadsTheGreeting() throws Exception {
        // Granted before opening, so the create buttons are enabled without a permission round
        // trip.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        GreetingsActivity activity = openGreetings();
        activity.findViewById(R.id.create_own_greeting_button).performClick();
        // Lets the fragment transaction commit, so the recorder is in the container.
        FlowsSupport.idle();
        Fragment recorder = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(recorder instanceof GreetingRecorderFragment);

        // The file the recorder writes for the normal greeting; its existence signals that
        // recording has started.
        File greeting = new File(store.getGreetingPath(GreetingData.NORMAL));
        activity.findViewById(R.id.record_button).performClick();
        FlowsSupport.await("recording", greeting::exists);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        // Recording is capped at 60000 ms. The cap is read from the private MediaRecorder through
        // reflection.
        assertEquals(60000, shadowOf(mediaRecorder(recorder)).getMaxDuration());
        // what the microphone records
        byte[] recording = "#!AMR\nhello, please leave a message".getBytes(StandardCharsets.ISO_8859_1);
        // The recorder shadow writes no audio, so known bytes are put in the file before stopping;
        // the upload is compared against them.
        try (FileOutputStream out = new FileOutputStream(greeting)) {
            out.write(recording);
        }
        // The second click stops recording and shows the player.
        activity.findViewById(R.id.record_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player).getVisibility());

        // Save finishes the activity and starts VoicemailsActivity at once; the upload reaches the
        // platform later, hence the wait below.
        activity.findViewById(R.id.small_save_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(VoicemailsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        FlowsSupport.await("greeting on the platform", () -> {
            try {
                return platform.getGreeting("normal-greeting") != null;
            } catch (Exception e) {
                // A platform failure is rethrown unchecked as an AssertionError carrying the
                // cause.
                throw new AssertionError(e);
            }
        });
        // The platform holds exactly the bytes written into the greeting file.
        assertArrayEquals(recording, platform.getGreeting("normal-greeting"));
    }

    /**
     * Reads the fragment's private recorder field, a VoicemailRecorder, then that object's own
     * private recorder field, the MediaRecorder, so its shadow can be queried; renaming either
     * field makes getDeclaredField throw NoSuchFieldException.
     */
    private static MediaRecorder mediaRecorder(Fragment fragment) throws Exception {
        Field recorder = GreetingRecorderFragment.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        Field mediaRecorder = VoicemailRecorder.class.getDeclaredField("recorder");
        mediaRecorder.setAccessible(true);
        return (MediaRecorder) mediaRecorder.get(recorder.get(fragment));
    }

    @Test
    public void uploadErrorOffersARetry() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        GreetingsActivity activity = openGreetings();
        // Opens the template flow, so a greetings screen is in front when the error arrives.
        activity.findViewById(R.id.create_from_template_button).performClick();
        FlowsSupport.idle();

        // The error is broadcast for a voice signature upload marked retryable; the screen shows
        // it as a dialog with a try-again button.
        new BroadcastNotifier(app).onNotification(
                GreetingsError.createUploadError(SyncItem.UPLOAD_REQUIRED, GreetingData.VOICE_SIGNATURE).retry(true).build());
        FlowsSupport.idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.greetings_synchronisation_network_failure),
                ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals(app.getString(R.string.try_again), ((TextView) dialog.findViewById(R.id.positive_button)).getText().toString());
    }

    @Test
    public void fromTheDrawerTheRecorderIsADialogThatCloses() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Opened from the main screen's drawer instead of the first-run flow.
        VoicemailsActivity activity = Robolectric.buildActivity(VoicemailsActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.greeting_nav_menu_item, 0);
        FlowsSupport.idle();
        // The create button enables only once the types are loaded, because the microphone is
        // already granted.
        FlowsSupport.await("greeting types fetched", () -> activity.findViewById(R.id.create_own_greeting_button).isEnabled());
        // no skip: this is not the first run
        assertEquals(View.GONE, activity.findViewById(R.id.skip_button).getVisibility());
        // Back stack depth before the recorder opens; closing the dialog must leave it unchanged.
        int entries = activity.getSupportFragmentManager().getBackStackEntryCount();

        activity.findViewById(R.id.create_own_greeting_button).performClick();
        FlowsSupport.idle();
        // Outside the first run the recorder is a GreetingRecorderDialog shown under the tag
        // dialog, not a fragment in the container.
        GreetingRecorderDialog recorder = (GreetingRecorderDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        Dialog dialog = recorder.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.own_greeting), ((TextView) dialog.findViewById(R.id.title)).getText().toString());

        // The close is awaited until isShowing turns false, and only then is the back stack
        // checked.
        dialog.findViewById(R.id.close_button).performClick();
        FlowsSupport.await("dialog closed", () -> !dialog.isShowing());
        assertEquals(entries, activity.getSupportFragmentManager().getBackStackEntryCount());
        // The chooser is visible again under the closed dialog.
        assertTrue(activity.findViewById(R.id.create_own_greeting_button).isShown());
    }
}
