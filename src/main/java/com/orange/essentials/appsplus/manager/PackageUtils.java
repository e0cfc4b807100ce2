/*
 * Answers through the PackageManager whether another app is installed and whether it is disabled.
 * Both checks treat a package the system cannot find as a plain false rather than an error.
 */
package com.orange.essentials.appsplus.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Installed and enabled state of another app, by package name.
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A missing package counts as not disabled, so callers that must tell missing from disabled
     * call isAppInstalled as well.
     */
    public static boolean isAppDisabled(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return !info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
