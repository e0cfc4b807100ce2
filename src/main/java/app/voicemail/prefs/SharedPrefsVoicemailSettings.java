/*
 * Keeps the voicemail address and management mode in the private "stack_settings"
 * SharedPreferences file. Reads go through one preferences object, and writes go through one
 * editor created at construction. Writes use apply, so reads see them at once while the disk write
 * happens asynchronously.
 */
package app.voicemail.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.voicemail.settings.ActivationMode;
import app.voicemail.settings.VoicemailSettings;

public class SharedPrefsVoicemailSettings implements VoicemailSettings {

    Context context;
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public SharedPrefsVoicemailSettings(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("stack_settings", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    @Override
    public String getVoicemailAddress() {
        // Returns null until an address has been stored.
        return preferences.getString("voicemail_to_address", null);
    }

    @Override
    public ActivationMode getManagementMode() {
        // When no mode is stored, the value of LOCAL_ONLY is passed to fromValue as the default.
        return ActivationMode.fromValue(
                preferences.getString("voicemail_management_selected", ActivationMode.LOCAL_ONLY.getValue()));
    }

    @Override
    public void setVoicemailAddress(String address) {
        editor.putString("voicemail_to_address", address);
        editor.apply();
    }

    @Override
    public void setManagementMode(ActivationMode mode) {
        editor.putString("voicemail_management_selected", mode.getValue());
        editor.apply();
    }

}
