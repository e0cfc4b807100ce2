package app.voicemail.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.voicemail.callback.Callback;

import java.util.HashSet;
import java.util.Set;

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
     * A set of identifiers kept under this name (e.g. the server's voicemail uids); empty when
     * none was kept.
     */
    public Set<String> getIdentifiers(String name) {
        return new HashSet<>(preferences.getStringSet(name, new HashSet<String>()));
    }

    public void setIdentifiers(String name, Set<String> identifiers) {
        preferences.edit().putStringSet(name, new HashSet<>(identifiers)).commit();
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
