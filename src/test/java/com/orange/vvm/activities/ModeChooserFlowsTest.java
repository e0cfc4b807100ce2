/*
 * Checks ModeChooserActivity from both of its entries. Started with the
 * MODE_CHOOSER_FROM_PREFERENCES action, it asks for confirmation before switching the sync mode
 * and copying stored voicemails into the system voicemail provider. Started with no action, as on
 * first run, it applies the choice at once and continues to GreetingsActivity. Both tests read the
 * resulting mode from the preference store that setUp fetches after granting permissions.
 */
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
import android.provider.VoicemailContract;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.voicemail.control.VoicemailStore;
import app.voicemail.settings.ActivationMode;

import com.orange.labs.uk.omtp.voicemail.VoicemailImpl;
import com.orange.labs.uk.omtp.voicemail.localvoicemailprovider.LocalVoicemailStore;
import com.orange.vvm.R;
import com.orange.vvm.dependency.DependencyResolver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The management mode chooser, from the settings and on first run. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 30)
public class ModeChooserFlowsTest {

    private Application app;
    private VoicemailStore store;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Granted up front, so no permission request interrupts the chooser.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_SETTINGS);
        store = DependencyResolver.getInstance().getPreferenceStore();
    }

    @Test
    public void fromTheSettingsTheModeIsConfirmedStoredAndTheVoicemailsGoToThePhone() throws Exception {
        // The voicemail row needs a content file; a temp file in the app's private voicemail-data
        // directory serves.
        File data = File.createTempFile("voicemail", "", app.getDir("voicemail-data", Context.MODE_PRIVATE));
        // One stored voicemail with number 0611223344, expected later as the only row copied to
        // the provider.
        LocalVoicemailStore.create(app).insert(VoicemailImpl.createBuilderWith(1700000000000L, "0611223344")
                .setDuration(12).setProviderData("uid-1").setData(data.getAbsolutePath()).build());
        // Local-only is the starting mode, so a change to it is visible.
        assertEquals(ActivationMode.LOCAL_ONLY, store.getSyncMode());

        // The preferences action selects the confirming path.
        Intent fromSettings = new Intent(app, ModeChooserActivity.class).setAction("com.orange.vvm.MODE_CHOOSER_FROM_PREFERENCES");
        ModeChooserActivity activity = Robolectric.buildActivity(ModeChooserActivity.class, fromSettings).setup().get();
        activity.findViewById(R.id.choose_native_btn).performClick();

        // nothing changes before the user confirms
        assertEquals(ActivationMode.LOCAL_ONLY, store.getSyncMode());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.mode_native_warning_notification),
                ((TextView) confirm.findViewById(R.id.content)).getText().toString());
        confirm.findViewById(R.id.positive_button).performClick();
        // Runs the work the confirmation posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(ActivationMode.NATIVE_AND_LOCAL, store.getSyncMode());
        // the voicemail is copied to the phone's voicemail provider
        List<String> copied = new ArrayList<>();
        // Only inserts under the system Voicemails content URI count; other inserts through the
        // resolver are ignored.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements()) {
            if (insert.getUri().toString().startsWith(VoicemailContract.Voicemails.CONTENT_URI.toString())) {
                copied.add(insert.getContentValues().getAsString(VoicemailContract.Voicemails.NUMBER));
            }
        }
        // Exactly one voicemail is copied, carrying the stored number.
        assertEquals(List.of("0611223344"), copied);
    }

    @Test
    public void onFirstRunTheChoiceIsAppliedWithoutConfirmationAndLeadsToTheGreetings() {
        // No action on the intent: the first-run path.
        ModeChooserActivity activity = Robolectric.buildActivity(ModeChooserActivity.class).setup().get();
        // The more info dialog is opened and dismissed first, so the dialog count taken next
        // already includes it.
        activity.findViewById(R.id.more_info_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog moreInfo = ShadowDialog.getLatestDialog();
        moreInfo.findViewById(R.id.dismiss_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(moreInfo.isShowing());

        // Dialog count before choosing; an equal count after the click proves no confirmation was
        // shown.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.choose_native_btn).performClick();

        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(ActivationMode.NATIVE_AND_LOCAL, store.getSyncMode());
        assertEquals(GreetingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
