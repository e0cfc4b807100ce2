/*
 * Drives the permission screen as a user reaches it: the launcher activity finishes at once and
 * redirects to RequestPermissionsActivity. The tests then answer the permission request and check
 * whether the screen sends the user back to the launcher or keeps them there with the settings
 * button. The device state is set on the application shadow before each answer, because the screen
 * reads both that state and the result arrays.
 */
package com.orange.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The permission screen every app screen passes through first. */
@RunWith(RobolectricTestRunner.class)
public class PermissionScreenTest {

    /**
     * The application shadow holds both the granted permissions and the activities started by the
     * screen.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    /** Opens the launcher, which sends the user to the permission screen; returns that screen. */
    @SuppressWarnings("unchecked")
    private ActivityController<RequestPermissionsActivity> openLauncher(Intent[] launcher) throws Exception {
        // The launcher intent is returned through launcher[0] so that a test can later check that
        // the screen returns to this same component.
        launcher[0] = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher[0].getComponent().getClassName());
        Activity asking = Robolectric.buildActivity(screen, launcher[0]).create().get();
        // The launcher must finish during create, because no permission is granted yet, and it
        // leaves its redirect as its next started activity.
        assertTrue(asking.isFinishing());
        Intent redirect = shadowOf(asking).getNextStartedActivity();
        assertEquals(RequestPermissionsActivity.class.getName(), redirect.getComponent().getClassName());
        // setup takes the screen through create, start and resume, so by now it has made its
        // permission request.
        return Robolectric.buildActivity(RequestPermissionsActivity.class, redirect).setup();
    }

    /**
     * Builds one result per permission, denying only the one equal to refused. A null refused
     * grants all. For example, {SEND_SMS, READ_PHONE_STATE} with READ_PHONE_STATE refused gives
     * {GRANTED, DENIED}.
     */
    private static int[] results(String[] permissions, String refused) {
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = permissions[i].equals(refused) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        return results;
    }

    @Test
    public void grantedPermissionsSendTheUserBackToTheScreenThatAsked() throws Exception {
        Intent[] launcher = new Intent[1];
        ActivityController<RequestPermissionsActivity> screen = openLauncher(launcher);
        // The exact array the screen asked for is echoed back, so the results line up index by
        // index.
        String[] asked = shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // WRITE_SETTINGS is granted separately because it is not among the permissions the screen
        // requested at runtime.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        screen.get().onRequestPermissionsResult(1, asked, results(asked, null));

        assertTrue(screen.get().isFinishing());
        // The return to the launcher is read from the application shadow, not from the screen's.
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(launcher[0].getComponent(), back.getComponent());
    }

    @Test
    public void aRefusedRequiredPermissionKeepsTheUserOnTheScreen() throws Exception {
        ActivityController<RequestPermissionsActivity> screen = openLauncher(new Intent[1]);
        String[] asked = shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // Denying after granting everything leaves READ_PHONE_STATE as the only missing
        // permission.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.get().onRequestPermissionsResult(1, asked, results(asked, Manifest.permission.READ_PHONE_STATE));
        // Pausing and resuming makes the screen run its checks again, as when the user comes back
        // from the system dialog.
        screen.pause().resume();

        assertFalse(screen.get().isFinishing());
        // refused without a rationale to show: the app's settings page is the way left
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.goto_setting_button).getVisibility());
        assertEquals(View.GONE, screen.get().findViewById(R.id.request_button).getVisibility());
    }
}
