package app.voicemail.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.voicemail.callback.Callback;

/**
 * A state the sync engine keeps between synchronisations (the greetings' state on the server,
 * the server's voicemail list, the last full sync), in its own preferences file.
 */
public class SyncStateStore {

    private final SharedPreferences preferences;

    public SyncStateStore(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Forgets the whole state; the callback hears whether it was written.
     */
    public void clear(Callback<Void> callback) {
        if (preferences.edit().clear().commit()) {
            callback.onSuccess(null);
        } else {
            callback.onError(new IllegalStateException("State not cleared"));
        }
    }
}
