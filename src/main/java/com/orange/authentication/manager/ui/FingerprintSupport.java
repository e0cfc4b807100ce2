/*
 * Reports whether fingerprint authentication can be used: API 23 or later, USE_FINGERPRINT
 * granted, fingerprint hardware present and at least one fingerprint enrolled.
 */
package com.orange.authentication.manager.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class FingerprintSupport {

        public static boolean isFingerprintAvailable(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            // getSystemService returns null where the service isn't supported; the resulting
            // exception is caught and gives false.
            FingerprintManager fingerprintManager = ctx.getSystemService(FingerprintManager.class);
            return ctx.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
                    && fingerprintManager.isHardwareDetected()
                    && fingerprintManager.hasEnrolledFingerprints();
        } catch (Exception ex) {
            return false;
        }
    }
}
