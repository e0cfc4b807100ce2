/*
 * Builds CHANGE_TUI_LANGUAGE_FAILURE notifications with an empty extras bundle, so the action
 * alone signals the failure.
 */
package app.notification;

import android.os.Bundle;

public final class TuiLanguageFailure extends Notification2 {
    public static TuiLanguageFailure create() {
        return new Builder().build();
    }

    private TuiLanguageFailure(Bundle bundle) {
        super("com.orange.labs.uk.omtp.notification.CHANGE_TUI_LANGUAGE_FAILURE", bundle);
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public TuiLanguageFailure build() {
            return new TuiLanguageFailure(bundle);
        }
    }
}
