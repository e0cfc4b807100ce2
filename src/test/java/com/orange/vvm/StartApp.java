package com.orange.vvm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.AppBackendServer;
import standin.AppsCatalogueServer;
import standin.SignInServer;
import standin.VoicemailPlatform;

/**
 * The README's start command: {@code mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 * <p>
 * Starts the stand-ins of the voicemail platform and the app backend, then the app under
 * Robolectric at SDK 30 the way Android does: the manifest's Application,
 * then the launcher activity from the launcher intent; the permission screen comes first, and
 * the user's answers are given there (every permission it asks for, then "modify system
 * settings"), after which it sends the user back to the launcher. Prints what each screen shows
 * (the visible texts of its view tree) and saves a screenshot under target/ where Robolectric's
 * native graphics load; where they don't, it says so and runs the same start without pictures.
 * <p>
 * Not a test (surefire's default includes skip the name); it runs only when asked for.
 */
public class StartApp {

    @Test
    public void start() {
        Result result = JUnitCore.runClasses(WithScreenshots.class);
        if (!result.wasSuccessful()) {
            System.out.println("[start] the start with native graphics failed here: " + summary(result));
            System.out.println("[start] starting again without native graphics (no screenshots)");
            result = JUnitCore.runClasses(WithoutScreenshots.class);
        }
        assertTrue(summary(result), result.wasSuccessful());
    }

    private static String summary(Result result) {
        StringBuilder sb = new StringBuilder();
        for (Failure f : result.getFailures()) {
            sb.append(f.getException()).append('\n');
            StackTraceElement[] trace = f.getException().getStackTrace();
            for (int i = 0; i < Math.min(12, trace.length); i++) {
                sb.append("    at ").append(trace[i]).append('\n');
            }
        }
        return sb.toString();
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 30, qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class WithScreenshots extends Start {
        @Override
        boolean screenshots() {
            return true;
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 30, qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public static class WithoutScreenshots extends Start {
        @Override
        boolean screenshots() {
            return false;
        }
    }

    public abstract static class Start {

        private AppBackendServer backend;
        private AutoCloseable platform;
        private SignInServer signIn;

        abstract boolean screenshots();

        @Before
        public void startStandIns() throws Exception {
            // the app backend (versioning, init) on R.string.erable_server
            backend = AppBackendServer.start(8089);
            platform = startVoicemailPlatform();
            // the sign-in server as the run's https proxy, and the apps catalogue
            signIn = SignInServer.start();
            signIn.useForThisRun();
            AppsCatalogueServer.start();
        }

        /**
         * The voicemail platform stand-in (stubs/servers, the stack's): start it here, on the
         * settings the app reads, and return what stops it.
         */
        private AutoCloseable startVoicemailPlatform() throws Exception {
            return VoicemailPlatform.start(ApplicationProvider.getApplicationContext());
        }

        @After
        public void stopStandIns() throws Exception {
            if (platform != null) {
                platform.close();
            }
            backend.stop();
            signIn.stop();
            AppsCatalogueServer.stop();
        }

        @Test
        public void start() throws Exception {
            Application app = ApplicationProvider.getApplicationContext();
            System.out.println("[start] Application " + app.getClass().getName() + " on SDK " + Build.VERSION.SDK_INT);

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("[start] launcher " + launch.getComponent().getClassName());
            Activity screen = show(launch);

            if (screen instanceof RequestPermissionsActivity) {
                ActivityController<Activity> permissions = controller;
                // the user taps "Allow" and allows every permission the system dialog asks for
                View allow = screen.findViewById(R.id.request_button);
                if (allow.isShown()) {
                    allow.performClick();
                }
                String[] asked = shadowOf(screen).getLastRequestedPermission() == null
                        ? new String[0] : shadowOf(screen).getLastRequestedPermission().requestedPermissions;
                int[] granted = new int[asked.length];
                shadowOf(app).grantPermissions(asked);
                for (int i = 0; i < asked.length; i++) {
                    granted[i] = PackageManager.PERMISSION_GRANTED;
                }
                System.out.println("[start] the user allows " + String.join(", ", asked));
                screen.onRequestPermissionsResult(1, asked, granted);
                idle();
                if (!screen.isFinishing()) {
                    print(screen);
                    // then "modify system settings" on the system page, and back
                    System.out.println("[start] the user allows modifying system settings");
                    shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
                    permissions.pause().resume();
                    idle();
                }
                screen = show(shadowOf(app).getNextStartedActivity());
            }
            System.out.println("[start] the app shows " + screen.getClass().getSimpleName());
        }

        private ActivityController<Activity> controller;

        /** Starts the activity of the intent, prints its screen and follows a redirect. */
        @SuppressWarnings("unchecked")
        private Activity show(Intent intent) throws Exception {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            controller = (ActivityController<Activity>) Robolectric.buildActivity(cls, intent).setup();
            idle();
            Activity activity = controller.get();
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (activity.isFinishing() && next != null && next.getComponent() != null) {
                shadowOf(activity).getNextStartedActivity();
                System.out.println("[start] " + activity.getClass().getSimpleName() + " hands over to "
                        + next.getComponent().getShortClassName());
                return show(next);
            }
            print(activity);
            screenshot(activity);
            return activity;
        }

        private static void idle() {
            shadowOf(Looper.getMainLooper()).idle();
        }

        private static void print(Activity activity) {
            System.out.println("[start] screen " + activity.getClass().getSimpleName() + ":");
            texts(activity.getWindow().getDecorView(), "");
        }

        private static void texts(View view, String indent) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                CharSequence text = tv.getText().length() == 0 && view instanceof EditText ? tv.getHint() : tv.getText();
                if (text != null && text.length() > 0) {
                    boolean button = view instanceof Button || view.isClickable();
                    System.out.println("  | " + indent + (button ? "[" + text + "]" : text));
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    texts(group.getChildAt(i), indent);
                }
            }
        }

        private void screenshot(Activity activity) throws Exception {
            if (!screenshots()) {
                return;
            }
            View root = activity.getWindow().getDecorView();
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                System.out.println("[start] no screenshot of " + activity.getClass().getSimpleName() + ": not laid out");
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/start-" + activity.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] screenshot " + file.getPath());
        }
    }
}
