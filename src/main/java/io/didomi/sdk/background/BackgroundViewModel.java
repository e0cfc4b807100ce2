/*
 * Runs work off the main thread for ViewModels by wrapping a Runnable in an AsyncTask whose
 * doInBackground just calls it and returns no result.
 */
package io.didomi.sdk.background;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

public class BackgroundViewModel extends ViewModel {

    protected void runInBackground(@NonNull Runnable runnable) {
        // THREAD_POOL_EXECUTOR lets several tasks run in parallel instead of queuing on
        // AsyncTask's default serial executor.
        new BackgroundTask(runnable).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected static class BackgroundTask extends AsyncTask<Void, Void, Void> {

        private final Runnable runnable;

        protected BackgroundTask(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            this.runnable.run();
            return null;
        }
    }
}
