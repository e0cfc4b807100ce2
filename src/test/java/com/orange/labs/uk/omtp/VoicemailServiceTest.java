/*
 * Drives the app's OMTP voicemail stack end to end under Robolectric at API 30, against a local
 * voicemail platform object that answers SMS and holds the account state, voicemails and
 * greetings. Robolectric records broadcasts but does not run queued JobIntentService work. So the
 * helpers read the application shadow's broadcast list, check that the expected receiver is
 * registered, and then call the service's onHandleWork through reflection. await repeatedly drains
 * the main looper and sleeps until a condition holds, for work that one idle does not finish. Each
 * test starts with the stack activated in setUp and the platform running; activate must come first
 * whenever a ready account is needed.
 */
package com.orange.labs.uk.omtp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import androidx.core.app.JobIntentService;
import androidx.test.core.app.ApplicationProvider;

import app.greeting.SyncItem;
import app.notification.NotificationCodes;
import app.voicemail.account.Account;
import app.voicemail.control.VoicemailStore;
import app.voicemail.greeting.GreetingData;
import app.voicemail.provisioning.ProvisioningStatus;

import com.orange.labs.uk.omtp.receiver.OmtpFetchReceiver;
import com.orange.labs.uk.omtp.receiver.OmtpSmsReceiver;
import com.orange.labs.uk.omtp.service.OmtpSmsReceiverHandler;
import com.orange.labs.uk.omtp.service.fetch.OmtpFetchService;
import com.orange.labs.uk.omtp.voicemail.Voicemail;
import com.orange.labs.uk.omtp.voicemail.VoicemailStore2.SortOrder;
import com.orange.labs.uk.omtp.voicemail.localvoicemailprovider.LocalVoicemailStore;
import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.dependency.DependencyResolver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import standin.VoicemailPlatform;

/**
 * The voicemail service on Android 11, from the manifest's Application through the controller
 * the DependencyResolver hands out, against the voicemail platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 30)
public class VoicemailServiceTest {

    /**
     * Every notification broadcast the stack sends is matched as this prefix plus a suffix such as
     * MESSAGE, QUOTA or STATUS.
     */
    private static final String ACTION = "com.orange.labs.uk.omtp.notification.";

    /**
     * The cast holds because the manifest names OrangeVoicemailApplication as the application
     * class.
     */
    private final OrangeVoicemailApplication app = ApplicationProvider.getApplicationContext();
    private VoicemailPlatform platform;
    private VoicemailStore store;

    @Before
    public void setUp() throws Exception {
        // The phone permissions and the line number are set before activateOmtpStack runs, so the
        // stack starts with a readable phone number.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("0600000001");
        // The terms are accepted before activation; the activation request below is made with them
        // already accepted.
        DependencyResolver.getInstance().getNetworkClient().setTosAccepted();
        app.activateOmtpStack();
        // the device decodes every voicemail as 7.5 s of audio
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7500, 0));
        // The platform is started after the stack is active and is closed in tearDown.
        platform = VoicemailPlatform.start(app);
        // Every test drives the stack through this preference store, which comes from the same
        // resolver the app uses.
        store = DependencyResolver.getInstance().getPreferenceStore();
    }

    @After
    public void tearDown() throws Exception {
        platform.close();
    }

    /**
     * Runs everything that has been posted to the main looper up to now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition up to 1500 times, idling and sleeping 10 ms between checks, which gives
     * about 15 s plus idle time. It then idles once more and asserts, so a timeout fails with the
     * given description.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * The broadcast list is copied before it is scanned. Matching intents come back in the order
     * they were sent, and the result is an empty list when none match.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /**
     * Returns the most recent matching broadcast, or null when none was sent.
     */
    private Intent last(String action) {
        List<Intent> found = broadcasts(action);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * Runs the job the app's receiver of this broadcast queues (Robolectric does not run queued
     * work).
     */
    private void runJob(Class<? extends BroadcastReceiver> receiver, Class<? extends JobIntentService> type, Intent work) throws Exception {
        // The job only runs if an instance of the given receiver class is registered for this
        // intent; otherwise the assertion fails.
        boolean received = false;
        for (BroadcastReceiver registered : shadowOf(app).getReceiversForIntent(work)) {
            received |= receiver.isInstance(registered);
        }
        assertTrue(receiver.getSimpleName() + " receives " + work, received);
        // onHandleWork is protected, so it is called through reflection. The intent is copied and
        // pointed at the service class, which leaves the original broadcast untouched.
        JobIntentService service = Robolectric.buildService(type).create().get();
        Method onHandleWork = type.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, new Intent(work).setClass(app, type));
        idle();
    }

    /** The platform answers the app's last SMS; the STATUS SMS it sends is handled. */
    private void platformAnswers() throws Exception {
        // answerSms must report true; the STATUS SMS the platform sends back is the latest
        // DATA_SMS_RECEIVED broadcast, and that broadcast is the work passed to the handler.
        assertTrue(platform.answerSms());
        idle();
        runJob(OmtpSmsReceiver.class, OmtpSmsReceiverHandler.class, last("android.intent.action.DATA_SMS_RECEIVED"));
    }

    /**
     * Activation is the request SMS followed by the platform's status answer being handled.
     */
    private void activate() throws Exception {
        store.requestActivation();
        platformAnswers();
    }

    /** Two voicemails dropped in, the new-message SMS handled, and their audio fetched. */
    private List<Voicemail> syncTwoVoicemails(byte[] first, byte[] second) throws Exception {
        // The first voicemail has no transcription and the second has "Call me back". The
        // new-message SMS then triggers a sync that should issue one fetch broadcast per
        // voicemail, and each of these is run as a fetch job.
        activate();
        platform.dropVoicemail("0611223344", first, null);
        platform.dropVoicemail("0622334455", second, "Call me back");
        idle();
        runJob(OmtpSmsReceiver.class, OmtpSmsReceiverHandler.class, last("android.intent.action.DATA_SMS_RECEIVED"));
        // the new message is notified once the sync has it in the local store
        await("new message notified", () -> last(ACTION + "MESSAGE") != null);
        assertEquals(2, store.getTotalVoicemailCount());
        await("two fetch requests", () -> broadcasts("com.orange.labs.uk.omtp.VOICEMAIL_FETCH").size() == 2);
        for (Intent fetch : broadcasts("com.orange.labs.uk.omtp.VOICEMAIL_FETCH")) {
            runJob(OmtpFetchReceiver.class, OmtpFetchService.class, fetch);
        }
        // The voicemails come back in ascending order, which the read and delete test relies on to
        // pick the first and second.
        return store.queryVoicemails(SortOrder.ASCENDING);
    }

    @Test
    public void activationSmsIsAnsweredWithAStatusThatMakesTheAccountReady() throws Exception {
        // The activation SMS is checked byte for byte: its address, its port and its UTF-8 text.
        store.requestActivation();
        ShadowSmsManager.DataMessageParams sms = shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams();
        assertEquals("20801", sms.getDestinationAddress());
        assertEquals(20481, sms.getDestinationPort());
        assertEquals("Activate:pv=13;ct=Google.Android.40500063;pt=20481", new String(sms.getData(), StandardCharsets.UTF_8));

        platformAnswers();

        // Handling the status SMS is expected to report that connectivity is OK on the channel
        // notification.
        Intent sent = last(ACTION + "NOTIF_CHANNEL");
        assertEquals(NotificationCodes.ConnectivityStatus.CONNECTIVITY_OK.ordinal(), sent.getIntExtra("connectivity_status", -1));
        Account account = store.getServiceStatus();
        assertEquals(ProvisioningStatus.SUBSCRIBER_READY, account.getProvisioningStatus());
        assertEquals(VoicemailPlatform.TUI_NUMBER, account.getTuiNumber());
        // The IMAP URI carries the platform's user and password and a loopback host. The port is
        // not fixed, so only the prefix is compared.
        assertTrue(account.getImapUri().startsWith("imap+ssl+://" + platform.getUser() + ":" + platform.getPassword() + "@127.0.0.1:"));
        assertEquals(60, store.getNormalMaxDuration());
        assertFalse("V2T not subscribed", "A".equals(account.getV2tStatus()));
        Intent status = last(ACTION + "STATUS");
        assertEquals(ProvisioningStatus.SUBSCRIBER_READY.ordinal(), status.getIntExtra("provisioning_status", -1));
        assertEquals(VoicemailPlatform.TUI_NUMBER, status.getStringExtra("tui_number"));
    }

    @Test
    public void newMessageSmsBringsTheVoicemailsWithTheirAudioAndQuota() throws Exception {
        // The quota is four, so two stored messages give the asserted quota_value of 50, that is 2
        // out of 4 as a percentage.
        platform.setQuota(4);
        // ISO-8859-1 maps each character to one byte, so the stored content can be compared byte
        // for byte.
        byte[] first = "#!AMR\nfirst voicemail".getBytes(StandardCharsets.ISO_8859_1);
        byte[] second = "#!AMR\nsecond voicemail".getBytes(StandardCharsets.ISO_8859_1);
        List<Voicemail> voicemails = syncTwoVoicemails(first, second);

        assertEquals(2, voicemails.size());
        for (Voicemail stored : voicemails) {
            assertTrue(stored.hasContent());
            // The shadow media player reports 7500 ms for every file, and the stored duration is 7
            // whole seconds.
            assertEquals(7, stored.getDuration());
            // The provider data holds the platform's message id as a decimal number.
            assertTrue(platform.hasVoicemail(Long.parseLong(stored.getProviderData())));
            boolean firstOne = "0611223344".equals(stored.getNumber());
            // The 1024-byte read limit is larger than either payload, so the whole content is
            // compared.
            assertArrayEquals(firstOne ? first : second, LocalVoicemailStore.create(app).readContent(stored.getUri(), 1024));
            assertEquals(firstOne ? null : "Call me back", stored.getTranscription());
        }
        assertEquals(50, last(ACTION + "QUOTA").getIntExtra("quota_value", -1));
        assertEquals(2, store.getUnreadVoicemailCount());
    }

    @Test
    public void readAndDeletedVoicemailsAreChangedOnTheServer() throws Exception {
        List<Voicemail> voicemails = syncTwoVoicemails(new byte[]{1, 2, 3}, new byte[]{4, 5, 6});
        // In ascending order, the first voicemail is marked read and the second is deleted.
        long read = Long.parseLong(voicemails.get(0).getProviderData());
        long deleted = Long.parseLong(voicemails.get(1).getProviderData());

        store.markAsRead(voicemails.get(0).getUri(), voicemails.get(0));
        store.deleteVoicemail(voicemails.get(1));

        // The platform queries can throw checked exceptions. Rethrowing them as AssertionError
        // fits the BooleanSupplier and ends the test at once.
        await("read on the server", () -> {
            try {
                return platform.isRead(read) && !platform.hasVoicemail(deleted);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Marking the voicemail read must not remove it from the server.
        assertTrue(platform.hasVoicemail(read));
        // the next full sync keeps the deletion and the read state
        store.triggerFullSync();
        await("one voicemail left", () -> store.getTotalVoicemailCount() == 1);
        assertEquals(1, store.queryVoicemails(SortOrder.ASCENDING).size());
        assertTrue(store.queryVoicemails(SortOrder.ASCENDING).get(0).isRead());
    }

    @Test
    public void refusedLoginBlocksTheAccountAndReportsTheAuthenticationError() throws Exception {
        activate();
        // The platform state is set to "B" after activation, so the full sync that follows meets a
        // refused login.
        platform.setState("B");

        store.triggerFullSync();

        // another sync may report a network failure too; the authentication error is the one looked for
        int authentication = NotificationCodes.ErrorCause.AUTHENTICATION.ordinal();
        // Each call rescans every DATA_CHANNEL broadcast and returns the first one whose cause is
        // AUTHENTICATION, or null.
        Supplier<Intent> authenticationError = () -> broadcasts(ACTION + "DATA_CHANNEL").stream()
                .filter(i -> i.getIntExtra("error_cause", -1) == authentication).findFirst().orElse(null);
        await("authentication error", () -> authenticationError.get() != null);
        assertEquals(ProvisioningStatus.SUBSCRIBER_BLOCKED, store.getServiceStatus().getProvisioningStatus());
        Intent error = authenticationError.get();
        assertEquals(NotificationCodes.AuthError.BLOCKED_USER.ordinal(), error.getIntExtra("authentication_error", -1));
    }

    @Test
    public void recordedGreetingIsUploadedAndMadeActive() throws Exception {
        activate();
        byte[] recording = "#!AMR\nhello, leave a message".getBytes(StandardCharsets.ISO_8859_1);
        // The recording is written to the path the store gives for the normal greeting before the
        // sync, and the upload sends that file.
        try (FileOutputStream out = new FileOutputStream(store.getGreetingPath(GreetingData.NORMAL))) {
            out.write(recording);
        }

        store.triggerGreetingsSync(EnumSet.of(SyncItem.UPLOAD_REQUIRED, SyncItem.NORMAL));

        await("greeting uploaded", () -> last(ACTION + "GREETINGS_STATUS_UPDATE") != null);
        // The platform keeps the uploaded greeting under the name "normal-greeting" and marks it
        // active.
        assertArrayEquals(recording, platform.getGreeting("normal-greeting"));
        assertTrue(platform.isGreetingActive("normal-greeting"));
        assertEquals(GreetingData.NORMAL, store.getGreetingData());
    }

    @Test
    public void greetingTypesAreFetchedAndARefusedUploadIsReportedForRetry() throws Exception {
        activate();
        store.triggerGreetingsSync(EnumSet.of(SyncItem.FETCH_GREETINGS_CONTENT));
        await("greeting types", () -> last(ACTION + "METADATA_ACTION") != null);
        // The greeting types come back as one comma-separated string.
        assertEquals("personal,voiceSignature", last(ACTION + "METADATA_ACTION").getStringExtra("metadata_value"));

        // The refusal is set before the file is written and before any upload is triggered, so all
        // three attempts fail.
        platform.refuseGreetings();
        try (FileOutputStream out = new FileOutputStream(store.getGreetingPath(GreetingData.VOICE_SIGNATURE))) {
            out.write(new byte[]{1, 2, 3});
        }
        // the stack reports every third failed greeting upload
        for (int i = 0; i < 3; i++) {
            store.triggerGreetingsSync(EnumSet.of(SyncItem.UPLOAD_REQUIRED, SyncItem.VOICE_SIGNATURE));
        }
        // The error names the greeting by its type ordinal and carries a boolean extra whose key
        // is the action string itself.
        await("upload error", () -> last(ACTION + "GREETINGS_ERROR") != null);
        Intent error = last(ACTION + "GREETINGS_ERROR");
        assertEquals(NotificationCodes.ErrorCause.GREETING_UPLOAD_ERROR.ordinal(), error.getIntExtra("error_cause", -1));
        assertEquals(GreetingData.VOICE_SIGNATURE.ordinal(), error.getIntExtra("greeting_type", -1));
        assertTrue(error.getBooleanExtra(ACTION + "GREETINGS_ERROR", false));
    }

    @Test
    public void closingTheTutorialMakesANewSubscriberReady() throws Exception {
        // With the new-user flag set, activation leaves the account as SUBSCRIBER_NEW instead of
        // SUBSCRIBER_READY.
        platform.setNewUser(true);
        activate();
        assertEquals(ProvisioningStatus.SUBSCRIBER_NEW, store.getServiceStatus().getProvisioningStatus());

        store.requestNutClose();

        await("tutorial closed", () -> last(ACTION + "XCLOSE_NUT_STATUS_UPDATE") != null);
        // Closing the tutorial is expected to change the platform's state to "R".
        assertEquals("R", platform.getState());
    }
}
