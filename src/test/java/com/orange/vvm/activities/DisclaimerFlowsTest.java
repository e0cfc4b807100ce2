/*
 * Exercises the DisclaimerActivity launcher flows at SDK 30: acceptance through an SMS activation
 * answered by the VoicemailPlatform server, the activation timeout under airplane mode, the two
 * info dialogs, and the contact-support hand-off. Each screen is built through start(), which
 * records its controller so that leave() can stop every screen after the test. FlowsSupport
 * supplies the granted device permissions, the looper idling and the job runs that stand in for
 * Android's queued work.
 */
package com.orange.vvm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.orange.vvm.R;
import com.orange.vvm.dependency.DependencyResolver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.VoicemailPlatform;

/** The launcher disclaimer, its activation timeout and its info dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 30)
public class DisclaimerFlowsTest {

    private Application app;
    private final List<ActivityController<DisclaimerActivity>> started = new ArrayList<>();

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Permissions, SIM number and mounted storage are set before any screen is built, so the
        // disclaimer does not redirect to the permission screen.
        FlowsSupport.grantDevicePermissions(app);
    }

    private DisclaimerActivity start() {
        started.add(Robolectric.buildActivity(DisclaimerActivity.class).setup());
        return started.get(started.size() - 1).get();
    }

    /** The screens are left: they stop listening to the (process-wide) event bus. */
    @After
    public void leave() {
        for (ActivityController<DisclaimerActivity> screen : started) {
            screen.pause().stop();
        }
    }

    @Test
    public void firstStartGoesThroughTheDisclaimerToAReadyAccountAndTheMainScreen() throws Exception {
        // try-with-resources closes the platform server even when an assertion fails.
        try (VoicemailPlatform platform = VoicemailPlatform.start(app)) {
            DisclaimerActivity first = start();
            // Accepting sends the activation SMS, which the platform answers in the next step.
            first.findViewById(R.id.accept_button).performClick();

            // the activation SMS is answered with a STATUS: the stack, then the app handle it
            FlowsSupport.platformAnswers(app, platform);

            assertTrue(DependencyResolver.getInstance().getNetworkClient().isServiceActivated());
            // The account is activated only once both the stack's job and the app's job for the
            // STATUS have run; the first screen then opens the main screen and finishes.
            assertEquals(VoicemailsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(first.isFinishing());

            // the next start goes straight to the main screen
            DisclaimerActivity next = start();
            // With the service activated, a fresh disclaimer finishes during setup and forwards to
            // VoicemailsActivity without the user doing anything.
            assertTrue(next.isFinishing());
            assertEquals(VoicemailsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void noStatusInTimeShowsTheAirplaneCause() {
        // Airplane mode is on and no platform server is running, so no STATUS can arrive.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        DisclaimerActivity activity = start();

        activity.findViewById(R.id.accept_button).performClick();
        assertTrue(DependencyResolver.getInstance().getNetworkClient().isTosAccepted());
        // The button stays disabled while the activation is pending, which keeps a second tap from
        // sending the request again.
        assertFalse(activity.findViewById(R.id.accept_button).isEnabled());

        // Advancing the main looper's clock by 31 seconds runs the activation timeout. The dialog
        // then names airplane mode as the cause, and the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.activation_fails_airplane_mode),
                ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertTrue(activity.findViewById(R.id.accept_button).isEnabled());
    }

    @Test
    public void infoDialogsOpenAndClose() {
        DisclaimerActivity activity = start();
        // Both buttons open a dialog with the same dismiss_button id, so one loop checks opening
        // and closing for each.
        int[] buttons = {R.id.read_now_button, R.id.help_activation_button};
        for (int button : buttons) {
            activity.findViewById(button).performClick();
            FlowsSupport.idle();
            // getLatestDialog returns the dialog that this click opened, because the looper was
            // idled first.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.dismiss_button).performClick();
            FlowsSupport.idle();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void contactSupportOpensTheContactForm() {
        DisclaimerActivity disclaimer = start();
        disclaimer.findViewById(R.id.contact_support_button).performClick();
        Intent intent = shadowOf(disclaimer).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), intent.getComponent().getClassName());

        // The contact screen is built from the intent the disclaimer sent, so it receives that
        // intent's extras.
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        String url = shadowOf((android.webkit.WebView) contact.findViewById(R.id.webview)).getLastLoadedUrl();
        // The Object parameter is the disclaimer's string with each space written as %20, so "a b"
        // would appear as "a%20b". The AccountId value follows and is not checked.
        assertTrue(url, url.startsWith("https://contact-forms.example/1780?Object="
                + app.getString(R.string.contact_support_window_disclaimer_parameter).replace(" ", "%20") + "&AccountId="));
        // SDK carries the running platform level, which is 30 under this @Config.
        assertTrue(url, url.contains("&SDK=30&"));
    }
}
