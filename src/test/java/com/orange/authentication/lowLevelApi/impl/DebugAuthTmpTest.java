package com.orange.authentication.lowLevelApi.impl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import com.orange.authentication.lowLevelApi.api.LowLevelAuthenticationListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.SignInServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 30)
public class DebugAuthTmpTest {
    @Test
    public void debug() throws Exception {
        SignInServer s = SignInServer.start(); s.useForThisRun();
        LowLevelAuthenticationConfigurationImpl conf = new LowLevelAuthenticationConfigurationImpl();
        conf.setServiceId("vvm"); conf.addExtraAuthenticationParameter("mss");
        org.robolectric.Robolectric.buildActivity(com.orange.vvm.activities.OrangeAuthenticationActivity.class).setup().get();
        LowLevelAuthenticationUsingVolley v = new LowLevelAuthenticationUsingVolley(ApplicationProvider.getApplicationContext(), conf);
        final String[] res = new String[1];
        v.addListener(new LowLevelAuthenticationListener() {
            public void onAuthenticationSuccess(String k) { res[0] = "OK"; }
            public void onAuthenticationFailure(String k, String t) { res[0] = "FAIL " + (t == null ? "null" : t.substring(0, Math.min(200, t.length()))); }
        });
        try {
            v.authenticateWithMsisdnAndPassword("k", true, "33612345678", "password", false);
        } catch (Throwable e) { System.out.println("DEBUGX thrown " + e.getClass().getName()); }
        for (int i = 0; i < 300 && res[0] == null; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("DEBUGX result " + res[0] + " reached=" + (s.lastQuery() != null));
        System.out.println("DEBUGX ssoUri " + v.getEmailsOrTelsOfSsoIdentities());
    }
}
