/*
 * Runs a callback once the app is in the foreground: immediately if the process is already
 * foreground, otherwise on the next activity resume. isAppInForeground asks ActivityManager for
 * the running processes and looks for one named after the package with foreground importance.
 * runWhenForeground uses that check and, when it fails, registers a one-shot lifecycle listener on
 * the Application.
 */
package io.didomi.sdk.ui.helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ForegroundWatcher {
    /**
     * Singleton holder only; both methods are static.
     */
    public static final ForegroundWatcher instance = new ForegroundWatcher();

    private ForegroundWatcher() {
    }

    public interface ForegroundCallback {
        void onForeground();
    }

    public static final void runWhenForeground(final Application application, final ForegroundCallback callback) {
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // When the app is already foreground, the callback runs synchronously on the caller's
        // thread and no listener is registered.
        if (isAppInForeground(application)) {
            callback.onForeground();
        } else {
            // Waits for the first resumed activity, then stops listening
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // The other lifecycle methods exist only to satisfy the interface and do nothing
                // beyond the parameter check.
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    Intrinsics.checkNotNullParameter(activity, "activity");
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    Intrinsics.checkNotNullParameter(activity, "activity");
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Intrinsics.checkNotNullParameter(activity, "activity");
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    Intrinsics.checkNotNullParameter(activity, "activity");
                    // Unregistering before the callback runs keeps it to a single call even if
                    // more activities resume later, and releases the listener's hold on the
                    // application and the callback.
                    application.unregisterActivityLifecycleCallbacks(this);
                    callback.onForeground();
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    Intrinsics.checkNotNullParameter(activity, "activity");
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    Intrinsics.checkNotNullParameter(activity, "activity");
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    Intrinsics.checkNotNullParameter(activity, "activity");
                }
            });
        }
    }

    public static final boolean isAppInForeground(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        // "activity" is the ActivityManager service name. A missing or unexpected service is
        // treated as not being in the foreground.
        Object systemService = application.getSystemService("activity");
        if (systemService == null) {
            return false;
        }
        if (!(systemService instanceof ActivityManager)) {
            return false;
        }
        // A null process list also counts as not foreground. Only a process whose name equals the
        // package name is considered, so other processes of the same app are ignored.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) systemService).getRunningAppProcesses();
        if (runningAppProcesses != null) {
            String packageName = application.getPackageName();
            Intrinsics.checkNotNullExpressionValue(packageName, "application.packageName");
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                // 100 is IMPORTANCE_FOREGROUND
                if (runningAppProcessInfo.importance == 100 && Intrinsics.areEqual(runningAppProcessInfo.processName, packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
