package com.orange.authentication;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What Android does and Robolectric does not: queryContentProviders lists the content providers of
 * the installed packages (Robolectric answers null). The sign-in part finds its shared SSO account
 * store this way (SsoProviderResolver); without it, it falls back to a LocalServerSocket, which
 * Robolectric cannot create.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class InstalledProviders extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
        List<ProviderInfo> providers = new ArrayList<>();
        for (PackageInfo info : getInstalledPackages(PackageManager.GET_PROVIDERS)) {
            if (info.providers != null) {
                providers.addAll(Arrays.asList(info.providers));
            }
        }
        return providers;
    }
}
