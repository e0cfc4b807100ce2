package com.orange.vvm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.test.core.app.ApplicationProvider;

import com.orange.labs.uk.omtp.service.OmtpSmsReceiverHandler;

import com.orange.vvm.R;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.service.StackNotificationHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;

import standin.VoicemailPlatform;

/** Issue 7: the launcher disclaimer, its activation timeout and its info dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 30)
public class DisclaimerFlowsTest {

    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("0600000001");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last broadcast of this action. */
    private Intent last(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /** Runs the job the app queued for this broadcast (Robolectric does not run queued work). */
    private void runJob(Class<? extends JobIntentService> type, Intent work) throws Exception {
        JobIntentService service = Robolectric.buildService(type).create().get();
        Method onHandleWork = type.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, new Intent(work).setClass(app, type));
        idle();
    }

    @Test
    public void firstStartGoesThroughTheDisclaimerToAReadyAccountAndTheMainScreen() throws Exception {
        try (VoicemailPlatform platform = VoicemailPlatform.start(app)) {
            DisclaimerActivity first = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
            first.findViewById(R.id.accept_button).performClick();

            // the activation SMS is answered with a STATUS: the stack, then the app handle it
            assertTrue(platform.answerSms());
            idle();
            runJob(OmtpSmsReceiverHandler.class, last("android.intent.action.DATA_SMS_RECEIVED"));
            runJob(StackNotificationHandler.class, last("com.orange.labs.uk.omtp.notification.STATUS"));

            assertTrue(DependencyResolver.getInstance().getNetworkClient().isServiceActivated());
            assertEquals(VoicemailsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(first.isFinishing());

            // the next start goes straight to the main screen
            DisclaimerActivity next = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
            assertTrue(next.isFinishing());
            assertEquals(VoicemailsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void noStatusInTimeShowsTheAirplaneCause() {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        DisclaimerActivity activity = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();

        activity.findViewById(R.id.accept_button).performClick();
        assertTrue(DependencyResolver.getInstance().getNetworkClient().isTosAccepted());
        assertFalse(activity.findViewById(R.id.accept_button).isEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.activation_fails_airplane_mode),
                ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertTrue(activity.findViewById(R.id.accept_button).isEnabled());
    }

    @Test
    public void infoDialogsOpenAndClose() {
        DisclaimerActivity activity = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        int[] buttons = {R.id.read_now_button, R.id.help_activation_button};
        for (int button : buttons) {
            activity.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.dismiss_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void contactSupportOpensTheContactForm() {
        ActivityController<DisclaimerActivity> disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup();
        disclaimer.get().findViewById(R.id.contact_support_button).performClick();
        Intent intent = shadowOf(disclaimer.get()).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), intent.getComponent().getClassName());

        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        String url = shadowOf((android.webkit.WebView) contact.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://contact-forms.example/1780?Object="
                + app.getString(R.string.contact_support_window_disclaimer_parameter).replace(" ", "%20") + "&AccountId="));
        assertTrue(url, url.contains("&SDK=30&"));
    }
}
