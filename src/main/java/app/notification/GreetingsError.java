/*
 * Builds GREETINGS_ERROR notifications for greeting fetch, file-access and upload failures. Each
 * create method returns the Builder rather than a built notification, so callers can add extras
 * such as retry before calling build(). All values are stored as enum ordinals except the retry
 * flag.
 */
package app.notification;

import android.os.Bundle;
import app.voicemail.greeting.GreetingData;
import app.greeting.SyncItem;

public class GreetingsError extends Notification2 {
    public static GreetingsError.Builder createFetchingError() {
        return new GreetingsError.Builder()
                .errorCause(ErrorCause.GREETING_FETCHING_ERROR);
    }

    public static GreetingsError.Builder createFilesAccessError() {
        return new GreetingsError.Builder()
                .errorCause(ErrorCause.GREETING_FILES_ACCESS);
    }

    /**
     * An upload error also records which greeting and which sync item failed, under greeting_type
     * and greeting_update_type.
     */
    public static GreetingsError.Builder createUploadError(SyncItem syncItem, GreetingData greetingData) {
        return new GreetingsError.Builder()
                .errorCause(ErrorCause.GREETING_UPLOAD_ERROR)
                .greetingType(greetingData)
                .greetingUpdateType(syncItem);
    }

    private GreetingsError(Bundle bundle) {
        super("com.orange.labs.uk.omtp.notification.GREETINGS_ERROR", bundle);
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public GreetingsError build() {
            return new GreetingsError(bundle);
        }

        public GreetingsError.Builder errorCause(Notification.ErrorCause errorCause) {
            // A second call replaces the earlier cause, because a Bundle keeps one value per key.
            bundle.putInt("error_cause", errorCause.ordinal());
            return this;
        }

        public GreetingsError.Builder greetingType(GreetingData greetingData) {
            // greetingData must be non-null, since ordinal() is called on it; the same holds for
            // the other enum setters.
            bundle.putInt("greeting_type", greetingData.ordinal());
            return this;
        }

        /**
         * Asks the application to sync the greetings again; read under the action's name.
         */
        public GreetingsError.Builder retry(boolean retry) {
            bundle.putBoolean("com.orange.labs.uk.omtp.notification.GREETINGS_ERROR", retry);
            return this;
        }

        public GreetingsError.Builder greetingUpdateType(SyncItem syncItem) {
            bundle.putInt("greeting_update_type", syncItem.ordinal());
            return this;
        }
    }
}
