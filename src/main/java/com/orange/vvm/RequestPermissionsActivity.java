package com.orange.vvm;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * The permission screen every app screen passes through first (OrangeVoicemailActivity.onCreate).
 * Required: what the voicemail service cannot run without, the phone state (MSISDN, voicemail
 * number, SIM checks) and the SMS the OMTP stack sends (activation, status) and receives (STATUS,
 * SYNC). The other permissions are asked at the same time but the screen lets the user go on
 * without them: the features that need them ask again when used.
 */
public class RequestPermissionsActivity extends RequestPermissionsActivityBase {

    private static final String[] REQUIRED_PERMISSIONS = new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS
    };

    private static final String[] ALL_PERMISSIONS = buildAllPermissions();

    private static String[] buildAllPermissions() {
        List<String> permissions = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            permissions.add(permission);
        }
        // Caller names in the list, notification and widget
        permissions.add(Manifest.permission.READ_CONTACTS);
        // Greeting recording
        permissions.add(Manifest.permission.RECORD_AUDIO);
        // Call back from the notification and the wearable
        permissions.add(Manifest.permission.CALL_PHONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The subscriber number of the SIM
            permissions.add(Manifest.permission.READ_PHONE_NUMBERS);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Archived and recovered voicemail files under Music/ and Documents/
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissions.toArray(new String[0]);
    }

    /**
     * Sends the user to this screen when a required permission or the write-settings permission
     * is missing; the screen then restarts the caller's intent.
     *
     * @return true when the caller was redirected (and finished), so it must stop its own set-up
     */
    public static boolean requestPermissionsIfNeeded(Activity activity) {
        return redirectToActivity(activity, REQUIRED_PERMISSIONS, RequestPermissionsActivity.class);
    }

    @Override
    protected String[] getRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    @Override
    protected String[] getAllPermissions() {
        return ALL_PERMISSIONS;
    }
}
