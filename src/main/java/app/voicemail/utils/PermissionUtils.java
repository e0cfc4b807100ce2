/*
 * Wraps the AndroidX compat calls that check, explain and request runtime permissions, plus the
 * system check for writing settings. A permission request is judged by allGranted from the result
 * array. The other helpers take a context or activity and one or more permission names.
 */
package app.voicemail.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Runtime permission checks and requests. */
public final class PermissionUtils {

    /**
     * The class holds only static helpers, so it is never instantiated.
     */
    private PermissionUtils() {
    }

    public static boolean isGranted(int grantResult) {
        return grantResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty result array counts as not granted: the loop does nothing, and length > 0 then
     * returns false.
     */
    public static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (!isGranted(result)) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

    public static boolean hasPermission(Context context, String permission) {
        return isGranted(ContextCompat.checkSelfPermission(context, permission));
    }

    /**
     * Stops at the first missing permission. An empty array returns true, unlike allGranted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /** True when the system would explain at least one of these permissions to the user. */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Below API 23 the check short-circuits to true, so Settings.System.canWrite, which needs API
     * 23, is never reached there.
     */
    public static boolean canWriteSettings(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }
}
