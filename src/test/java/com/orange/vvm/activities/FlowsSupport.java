package com.orange.vvm.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.core.app.JobIntentService;

import com.orange.labs.uk.omtp.service.OmtpSmsReceiverHandler;
import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.service.StackNotificationHandler;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.VoicemailPlatform;

/** What the screen tests of the first run, greetings and settings share. */
final class FlowsSupport {

    private FlowsSupport() {
    }

    /**
     * The device: the permissions the user gave on the permission screen, the SIM's number and
     * the mounted storage.
     */
    static void grantDevicePermissions(Application app) {
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.READ_CONTACTS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("0600000001");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue(what, condition.getAsBoolean());
    }

    /** The last broadcast of this action. */
    static Intent last(Application app, String action) {
        Intent found = null;
        // a copy: the stack's threads add broadcasts meanwhile
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /** Runs the job the app queued for this broadcast (Robolectric does not run queued work). */
    static void runJob(Application app, Class<? extends JobIntentService> type, Intent work) throws Exception {
        JobIntentService service = Robolectric.buildService(type).create().get();
        Method onHandleWork = type.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, new Intent(work).setClass(app, type));
        idle();
    }

    /**
     * The platform answers the app's last SMS with a STATUS SMS, which the stack and then the app
     * handle.
     */
    static void platformAnswers(Application app, VoicemailPlatform platform) throws Exception {
        assertTrue(platform.answerSms());
        idle();
        runJob(app, OmtpSmsReceiverHandler.class, last(app, "android.intent.action.DATA_SMS_RECEIVED"));
        runJob(app, StackNotificationHandler.class, last(app, "com.orange.labs.uk.omtp.notification.STATUS"));
    }

    /** Terms accepted and the service activated on the platform stand-in. */
    static VoicemailPlatform activatedAccount(OrangeVoicemailApplication app, boolean v2tSubscribed) throws Exception {
        VoicemailPlatform platform = VoicemailPlatform.start(app);
        platform.setV2tSubscribed(v2tSubscribed);
        DependencyResolver.getInstance().getNetworkClient().setTosAccepted();
        DependencyResolver.getInstance().getNetworkClient().setDisclaimerAccepted(true);
        app.activateOmtpStack();
        DependencyResolver.getInstance().getPreferenceStore().requestActivation();
        platformAnswers(app, platform);
        return platform;
    }
}
