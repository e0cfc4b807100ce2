package com.orange.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import androidx.test.core.app.ApplicationProvider;

import app.voicemail.control.VoicemailStore;

import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.omtp.provider.ProviderInfoRegistry;
import com.orange.vvm.receiver.SimStateChangeBroadcastReceiver;
import com.orange.vvm.receiver.StackNotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/** The start on Android 12 and later, where the voicemail service no longer runs. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppStartNewAndroidTest {

    @Test
    public void startRemovesTheProvidersAndDeactivatesTheService() {
        OrangeVoicemailApplication app = ApplicationProvider.getApplicationContext();
        // the providers an Android 11 install inserted, and terms accepted
        VoicemailStore store = DependencyResolver.getInstance().getPreferenceStore();
        store.updateProviderList(ProviderInfoRegistry.getProviders());
        DependencyResolver.getInstance().getNetworkClient().setTosAccepted();
        assertNotNull(store.getProviderInfo());

        // the phone now runs a newer Android: the next start
        app.onTerminate();
        app.onCreate();
        // the platform is told to stop the service, then the providers are gone
        String sms = new String(shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams().getData(), StandardCharsets.UTF_8);
        assertTrue(sms, sms.startsWith("Deactivate:"));
        assertEquals("20801", shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams().getDestinationAddress());
        assertNull(DependencyResolver.getInstance().getPreferenceStore().getProviderInfo());
        assertNull(AppStartTest.receiver(StackNotificationReceiver.class));
        assertNotNull(AppStartTest.receiver(SimStateChangeBroadcastReceiver.class));
        assertFalse(DependencyResolver.getInstance().getNetworkClient().isLegacyAndroid());
    }
}
