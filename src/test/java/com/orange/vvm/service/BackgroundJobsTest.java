/*
 * Runs the app's background work under Robolectric at API 30: stack broadcasts for new messages
 * and quota, SIM state changes, widget updates and the dialer's deletion broadcast. Before each
 * test, acceptTermsAndActivate grants the phone, contacts, SMS and call permissions, marks the
 * terms accepted and activates the stack, so every test starts from an activated app. Tests put
 * voicemails in the local store with insertVoicemail, send a broadcast through the application,
 * and drain the main looper with idle before checking notifications, started activities, sent SMS,
 * widget views or stored voicemails. Stack broadcasts go through stackBroadcast, which also runs
 * the handler's queued work by hand.
 */
package com.orange.vvm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.voicemail.account.Account;
import app.voicemail.provisioning.ProvisioningStatus;

import com.orange.labs.uk.omtp.voicemail.VoicemailImpl;
import com.orange.labs.uk.omtp.voicemail.VoicemailStore2;
import com.orange.labs.uk.omtp.voicemail.localvoicemailprovider.LocalVoicemailStore;
import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.notification.NotificationHelper;
import com.orange.vvm.receiver.StackNotificationReceiver;
import com.orange.vvm.settings.SourceSettings;
import com.orange.vvm.widget.WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;

import vvm.client.lib.omtp.core.store.StoreFactory;

/** The jobs the app runs without a screen, started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 30)
public class BackgroundJobsTest {

    /**
     * The application Robolectric creates for each test, typed as the app's own class; its shadow
     * records granted permissions, registered receivers and started activities.
     */
    private final OrangeVoicemailApplication app = ApplicationProvider.getApplicationContext();

    /** Stands in for the phone's contacts: one contact, Alice, at 0611223344. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true marks the provider as created, so Robolectric can route queries to it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The cursor's columns are whatever projection the caller passes. A row is added only when
         * the URI's last path segment is exactly 0611223344, so any other number gives an empty
         * cursor.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("0611223344".equals(uri.getLastPathSegment())) {
                // The four values fill the projection's columns in order. MatrixCursor.addRow
                // throws if the caller's projection does not have exactly four columns.
                cursor.addRow(new Object[] {7L, "alice-key", "Alice", null});
            }
            return cursor;
        }

        /**
         * Type lookups and writes return null or zero, so nothing written through this provider is
         * kept.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The permissions and accepted terms are in place before activateOmtpStack is called, so the
     * activation runs with them.
     */
    @Before
    public void acceptTermsAndActivate() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE);
        DependencyResolver.getInstance().getNetworkClient().setTosAccepted();
        app.activateOmtpStack();
    }

    /**
     * The provider data is "uid-" plus the number plus the read flag; for example, 0611223344
     * unread gives "uid-0611223344false". A nativeUri of null leaves the voicemail without a
     * native URI. The row id is parsed from the URI the store returns, and the looper is drained
     * so work posted by the insert runs before the caller checks anything.
     */
    private long insertVoicemail(String number, boolean read, String nativeUri) {
        VoicemailImpl.Builder builder = VoicemailImpl.createBuilderWith(System.currentTimeMillis(), number)
                .setRead(read).setSource(app.getPackageName()).setProviderData("uid-" + number + read);
        if (nativeUri != null) {
            builder.setNativeUri(Uri.parse(nativeUri));
        }
        long id = ContentUris.parseId(LocalVoicemailStore.create(app).insert(builder.build()));
        idle();
        return id;
    }

    /**
     * Robolectric's main looper does not run posted tasks by itself. This runs every task due at
     * the current clock time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a stack broadcast as the stack does, then runs the job the receiver queued (Robolectric
     * runs no JobIntentService work by itself).
     */
    private void stackBroadcast(Intent broadcast) {
        // Fails the test if the manifest routes this action to any receiver other than
        // StackNotificationReceiver first.
        assertTrue(shadowOf(app).getReceiversForIntent(broadcast).get(0) instanceof StackNotificationReceiver);
        app.sendOrderedBroadcast(broadcast, null);
        idle();
        // The handler is built through Robolectric so that its onCreate runs. onHandleWork then
        // gets a copy of the broadcast, with the same action and extras, addressed to the handler
        // class.
        StackNotificationHandler handler = Robolectric.buildService(StackNotificationHandler.class).create().get();
        handler.onHandleWork(new Intent(broadcast).setClass(app, StackNotificationHandler.class));
        // Notifications the handler posts through the main looper appear only after this drain.
        idle();
    }

    /**
     * Returns null when nothing is posted under the id; the quota test uses this to see that a
     * notification was cleared.
     */
    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void aNewMessagePostsTheCallersNotificationWhoseActionsCallAndReply() throws Exception {
        // Registers the Contacts stub under the contacts authority, so a lookup of 0611223344
        // resolves to Alice.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        long id = insertVoicemail("0611223344", false, null);

        stackBroadcast(new Intent("com.orange.labs.uk.omtp.notification.MESSAGE").putExtra("new_message_deposited", true));

        // The message's notification id is the base plus the voicemail's row id; row id 1, for
        // example, gives NOTIFICATION_ID_BASE + 1.
        Notification posted = notification(NotificationHelper.NOTIFICATION_ID_BASE + (int) id);
        assertEquals("Alice", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, posted.actions.length);
        // A second notification is also expected under the base id itself.
        assertNotNull(notification(NotificationHelper.NOTIFICATION_ID_BASE));

        // call back
        posted.actions[0].actionIntent.send();
        idle();
        // The call action's intent is recorded by the application shadow instead of launching a
        // dialer.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0611223344", call.getDataString());

        // reply by SMS with the typed text
        Intent reply = new Intent();
        Bundle typed = new Bundle();
        typed.putCharSequence("com.orange.vvm.wearable.notifications.REPLY", "Call you later");
        // addResultsToIntent stores the typed text under the action's RemoteInput key inside the
        // fill-in intent. The key must match the one the action declares for the reply to be
        // found.
        RemoteInput.addResultsToIntent(posted.actions[1].getRemoteInputs(), reply, typed);
        // Sending with a fill-in intent merges its extras into the PendingIntent's intent.
        posted.actions[1].actionIntent.send(app, 0, reply);
        idle();
        // The shadow SmsManager keeps the parameters of the last text sent, so destination and
        // text can both be checked.
        assertEquals("0611223344", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Call you later", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void theLockScreenVersionOfAMessageWithoutAnAccountHidesTheCaller() {
        // No voicemail is stored and no account is set; only a sender number travels in the
        // broadcast.
        stackBroadcast(new Intent("com.orange.labs.uk.omtp.notification.MESSAGE").putExtra("sender", "0611223344"));

        Notification posted = notification(NotificationHelper.NOTIFICATION_ID_BASE);
        // publicVersion is the notification shown on a secure lock screen, and it is expected to
        // carry the generic tap-to-consult text.
        assertEquals(app.getString(R.string.notif_new_msg_tap_to_consult),
                posted.publicVersion.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aFullQuotaPostsInboxFullAndAQuotaBelow80ClearsIt() {
        // A quota of 97 must post the inbox-full text under NOTIFICATION_ID_NEW_VOICEMAIL.
        stackBroadcast(new Intent("com.orange.labs.uk.omtp.notification.QUOTA").putExtra("quota_value", 97));
        Notification full = notification(NotificationHelper.NOTIFICATION_ID_NEW_VOICEMAIL);
        assertEquals(app.getString(R.string.notif_inbox_full), full.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A quota of 50 must remove it. Values between 50 and 97 are not tested here.
        stackBroadcast(new Intent("com.orange.labs.uk.omtp.notification.QUOTA").putExtra("quota_value", 50));
        assertNull(notification(NotificationHelper.NOTIFICATION_ID_NEW_VOICEMAIL));
    }

    @Test
    public void aSimSwapWipesTheAccountAndAsksForActivation() {
        // An activated account 0611111111 with status SUBSCRIBER_READY is set up first, so the SIM
        // change has an account to wipe.
        SourceSettings settings = DependencyResolver.getInstance().getNetworkClient();
        settings.setAccountId("0611111111");
        settings.setServiceActivated(true);
        StoreFactory.getInstance().getAccountManager().updateAccountInfo(new Account.AccountUpdate()
                .setAccountId("0611111111").setProvisioningStatus(ProvisioningStatus.SUBSCRIBER_READY));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The new SIM reports 0622222222 as its line number, which becomes the expected account
        // id.
        shadowOf(telephony).setLine1Number("0622222222");

        // the SIM goes, a new one comes and is loaded
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"));
        idle();
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        idle();

        assertEquals("0622222222", settings.getAccountId());
        assertTrue(DependencyResolver.getInstance().getPreferenceStore().listServiceStatuses().isEmpty());
        assertFalse(settings.isServiceActivated());
        assertTrue(settings.isFirstLaunch());
        assertTrue(settings.isServiceActivationUiConfirmationPending());
        // The activation request goes out as a data SMS. The first argument is only the label of
        // the assertion.
        assertEquals("activation SMS", "20801",
                shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams().getDestinationAddress());
    }

    @Test
    public void theWidgetShowsTheUnreadCount() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget inflates the layout and runs the provider's first update; with no
        // voicemails stored, the count view is gone.
        int widget = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        assertEquals(View.GONE, widgets.getViewFor(widget).findViewById(R.id.nb_unread_voicemails).getVisibility());

        // Two unread voicemails and one read one: the widget must show 2, so read messages must
        // not count.
        insertVoicemail("0611223344", false, null);
        insertVoicemail("0622222222", false, null);
        insertVoicemail("0633333333", true, null);
        // the home screen's periodic update
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widget}));
        idle();

        TextView count = widgets.getViewFor(widget).findViewById(R.id.nb_unread_voicemails);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void theDialersDeletionListDeletesThoseVoicemails() {
        // Each local voicemail is linked to a dialer voicemail URI, which is how the deletion
        // broadcast identifies it.
        insertVoicemail("0611223344", false, "content://com.android.voicemail/voicemail/1");
        insertVoicemail("0622222222", false, "content://com.android.voicemail/voicemail/2");

        ArrayList<Uri> deleted = new ArrayList<>();
        deleted.add(Uri.parse("content://com.android.voicemail/voicemail/1"));
        // Only the URI ending in /1 is listed, so only the 0611223344 voicemail must go.
        app.sendBroadcast(new Intent("com.orange.vvm.action.SYNC_DELETION")
                .putParcelableArrayListExtra("com.orange.vvm.extra.EXTRA_VOICEMAIL_URI", deleted));
        idle();

        // One voicemail must remain, and it must be 0622222222.
        assertEquals(1, DependencyResolver.getInstance().getPreferenceStore()
                .queryVoicemails(VoicemailStore2.SortOrder.DESCENDING).size());
        assertEquals("0622222222", DependencyResolver.getInstance().getPreferenceStore()
                .queryVoicemails(VoicemailStore2.SortOrder.DESCENDING).get(0).getNumber());
    }
}
