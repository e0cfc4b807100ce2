/*
 * Opens the settings and help screens from VoicemailsActivity's drawer, and opens DebugActivity.
 * Each test clicks preferences and checks what SourceSettings then holds, along with the
 * activities started and the SMS sent. SourceSettings is the network client from
 * DependencyResolver. Screens are reached through open, which finds the fragment by its class name
 * used as tag. Only the service test activates an account on a VoicemailPlatform, in
 * try-with-resources so the platform is closed.
 */
package com.orange.vvm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.telephony.SmsManager;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;
import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;
import com.orange.vvm.activities.fragments.HelpFragment;
import com.orange.vvm.activities.fragments.SettingsFragment;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.settings.SourceSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import standin.VoicemailPlatform;

/** The settings and help screens of the main screen's drawer, and the debug screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 30)
public class SettingsFlowsTest {

    private final OrangeVoicemailApplication app = ApplicationProvider.getApplicationContext();
    /**
     * Taken from the same DependencyResolver instance the app uses, so writes made by the screens
     * show here.
     */
    private final SourceSettings settings = DependencyResolver.getInstance().getNetworkClient();

    @Before
    public void setUp() {
        FlowsSupport.grantDevicePermissions(app);
    }

    /** The main screen with the drawer entry opened. */
    private <T extends PreferenceFragmentCompat> T open(VoicemailsActivity activity, int drawerItem, Class<T> screen) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Same as tapping the drawer item; idling lets the fragment transaction commit.
        drawer.getMenu().performIdentifierAction(drawerItem, 0);
        FlowsSupport.idle();
        // Class.cast returns null when no fragment has that tag and throws ClassCastException if a
        // fragment of another class holds it.
        return screen.cast(activity.getSupportFragmentManager().findFragmentByTag(screen.getName()));
    }

    @Test
    public void switchingTheServiceOffSendsTheDeactivationAndStoresTheFlag() throws Exception {
        // The account is activated with the service on, as the checked box below shows.
        try (VoicemailPlatform platform = FlowsSupport.activatedAccount(app, true)) {
            VoicemailsActivity activity = Robolectric.buildActivity(VoicemailsActivity.class).setup().get();
            SettingsFragment screen = open(activity, R.id.settings_nav_menu_item, SettingsFragment.class);
            CheckBoxPreference service = screen.findPreference("service_activated");
            assertTrue(service.isChecked());

            // Unchecking updates both flags synchronously; the deactivation SMS leaves later,
            // hence the wait.
            service.performClick();

            assertFalse(settings.isServiceActivated());
            assertTrue(settings.isUserDeactivate());
            // The deactivation goes out as a data SMS whose UTF-8 text starts with Deactivate:.
            FlowsSupport.await("deactivation SMS", () -> {
                SmsManager sms = SmsManager.getDefault();
                return shadowOf(sms).getLastSentDataMessageParams() != null && new String(
                        shadowOf(sms).getLastSentDataMessageParams().getData(), StandardCharsets.UTF_8).startsWith("Deactivate:");
            });
            // The platform's reply is delivered to the app; after handling the request the
            // platform reports state P.
            FlowsSupport.platformAnswers(app, platform);
            assertEquals("P", platform.getState());

            // the account has the voice-to-text option: its transcription flag is offered
            CheckBoxPreference transcription = screen.findPreference("message_text_to_be_displayed");
            // The click flips whatever the current value is, so the test compares with the value
            // before it.
            boolean shown = settings.isMessageTextToBeDisplayed();
            transcription.performClick();
            assertEquals(!shown, settings.isMessageTextToBeDisplayed());

            // Management mode reopens the chooser with the preferences action, which takes the
            // confirming path.
            screen.findPreference("management_mode").performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(ModeChooserActivity.class.getName(), chooser.getComponent().getClassName());
            assertEquals("com.orange.vvm.MODE_CHOOSER_FROM_PREFERENCES", chooser.getAction());
        }
    }

    @Test
    public void theNotificationSoundPickedIsStored() {
        VoicemailsActivity activity = Robolectric.buildActivity(VoicemailsActivity.class).setup().get();
        SettingsFragment screen = open(activity, R.id.settings_nav_menu_item, SettingsFragment.class);
        // from Android 8 the sound belongs to the notification channel: no picker entry here
        assertNull(screen.findPreference("notif_sound"));

        // the ringtone picker's answer (request 5)
        Uri chosen = Uri.parse("content://media/internal/audio/media/12");
        // Request code 5 is the picker's; the picked URI is stored as its string.
        screen.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        assertEquals(chosen.toString(), settings.getNotifSoundUri());
        // A result without a picked URI clears the stored sound to null.
        screen.onActivityResult(5, Activity.RESULT_OK, new Intent());
        assertNull(settings.getNotifSoundUri());
    }

    @Test
    public void helpOpensTheContactFormAndTheOnlineHelp() {
        VoicemailsActivity activity = Robolectric.buildActivity(VoicemailsActivity.class).setup().get();
        HelpFragment help = open(activity, R.id.help_nav_menu_item, HelpFragment.class);

        // Contact opens ContactActivity with the help subject in its object extra.
        help.findPreference("contact").performClick();
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(app.getString(R.string.contact_support_window_help_parameter), contact.getStringExtra("object"));

        // Online help is an ACTION_VIEW with a data URI.
        help.findPreference("contact_online").performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertNotNull(browser.getData());
    }

    @Test
    public void debugSwitchesAreStoredAndTheStackIsActivatedOnLeaving() {
        settings.setTosAccepted();
        ActivityController<DebugActivity> controller = Robolectric.buildActivity(DebugActivity.class).setup();
        DebugActivity debug = controller.get();
        // Each switch click stores its flag immediately.
        debug.findViewById(R.id.force_android_release).performClick();
        debug.findViewById(R.id.android_release_supported).performClick();
        assertTrue(settings.isDebugForceAndroidRel());
        assertTrue(settings.isDebugAndroidRelSupported());
        // The providers are not inserted while the debug screen is open.
        assertFalse(settings.isProvidersInserted());

        // Pause, stop and destroy run in lifecycle order; the insertion happens on one of these
        // steps.
        controller.pause().stop().destroy();
        assertTrue(settings.isProvidersInserted());
    }
}
