/*
 * Checks what starting the Application does under Robolectric at SDK 30: which broadcast receivers
 * it registers and with what permission, and how activating and deactivating the stack changes the
 * provider settings and whether StackNotificationReceiver is registered. Each test reads the
 * registrations through the receiver helper and reads settings through the DependencyResolver
 * singleton.
 */
package com.orange.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;

import androidx.test.core.app.ApplicationProvider;

import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.omtp.provider.ProviderInfoRegistry;
import com.orange.vvm.receiver.NetworkChangeReceiver;
import com.orange.vvm.receiver.OTDeletionSyncReceiver;
import com.orange.vvm.receiver.SimStateChangeBroadcastReceiver;
import com.orange.vvm.receiver.StackNotificationReceiver;
import com.orange.vvm.settings.SourceSettings;
import com.orange.vvm.wearable.NotificationIntentReceiver;
import com.orange.vvm.widget.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** The app's start from the manifest's Application, on Android 11 (the voicemail service runs). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 30)
public class AppStartTest {

    /**
     * The Application that Robolectric built from the manifest; the assignment casts it, so a
     * different application class there fails at construction.
     */
    private final OrangeVoicemailApplication app = ApplicationProvider.getApplicationContext();

    /**
     * Scans the application shadow's registered receivers and returns the first whose class is
     * exactly the given type; a subclass does not match because of the == test. Returns null when
     * none matches, and the tests assert on that null to show a receiver is absent.
     */
    static ShadowApplication.Wrapper receiver(Class<? extends BroadcastReceiver> type) {
        for (ShadowApplication.Wrapper w : shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).getRegisteredReceivers()) {
            if (w.broadcastReceiver.getClass() == type) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void startRegistersTheReceiversAndWaitsForTheTerms() {
        assertNotNull(receiver(NetworkChangeReceiver.class));
        assertNotNull(receiver(NotificationIntentReceiver.class));
        assertNotNull(receiver(SimStateChangeBroadcastReceiver.class));
        assertNotNull(receiver(WidgetProvider.class));
        // the dialer (another app) sends the deletion list: the receiver is open to apps that may write voicemails
        assertEquals("com.android.voicemail.permission.WRITE_VOICEMAIL", receiver(OTDeletionSyncReceiver.class).broadcastPermission);
        // terms not accepted: the stack's notifications are not listened to
        assertNull(receiver(StackNotificationReceiver.class));
        // Two calls give the same object, so settings written through one reference, as the next
        // test does before activating, are the ones the app reads.
        assertSame(DependencyResolver.getInstance().getNetworkClient(), DependencyResolver.getInstance().getNetworkClient());
    }

    @Test
    public void activationInsertsTheProvidersAndTheNextStartListensToTheStack() {
        // Terms are accepted before activating, because the start above shows that without them
        // the stack's notifications are not listened to.
        SourceSettings settings = DependencyResolver.getInstance().getNetworkClient();
        settings.setTosAccepted();
        app.activateOmtpStack();
        assertTrue(settings.isProvidersInserted());
        // Activation stores the providers list version, and it must equal this exact value.
        assertEquals(40500063, settings.getProvidersListVersion());
        // The current provider in the preference store is the first entry of the registry's list.
        assertEquals(ProviderInfoRegistry.getProviders().get(0).getProviderName(),
                DependencyResolver.getInstance().getPreferenceStore().getProviderInfo().getProviderName());
        assertNotNull(receiver(StackNotificationReceiver.class));

        // the process ends and starts again
        app.onTerminate();
        // onTerminate unregisters the stack receiver. The following onCreate registers it again,
        // because the accepted terms persist in settings, and it registers the other receivers
        // too.
        assertNull(receiver(StackNotificationReceiver.class));
        app.onCreate();
        assertNotNull(receiver(StackNotificationReceiver.class));
        assertNotNull(receiver(SimStateChangeBroadcastReceiver.class));
    }

    @Test
    public void deactivationRemovesTheProvidersAndStopsListening() {
        // Activation here runs without accepting the terms; deactivation must still clear the
        // inserted flag and the provider, and must leave no stack receiver registered.
        app.activateOmtpStack();
        app.deactivateOmtpStack();
        SourceSettings settings = DependencyResolver.getInstance().getNetworkClient();
        assertFalse(settings.isProvidersInserted());
        assertNull(DependencyResolver.getInstance().getPreferenceStore().getProviderInfo());
        assertNull(receiver(StackNotificationReceiver.class));
    }
}
