package app.voicemail.greeting;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Keeps the greeting recordings on the device, one AMR file per greeting in the private
 * "greetings" directory, and which greeting is active on the mailbox (the "stack_greetings"
 * preferences).
 */
public class GreetingStore {

    private static final String KEY_CURRENT = "current_greeting";

    private final File directory;
    private final SharedPreferences preferences;

    public GreetingStore(Context context) {
        this.directory = context.getDir("greetings", Context.MODE_PRIVATE);
        this.preferences = context.getSharedPreferences("stack_greetings", Context.MODE_PRIVATE);
    }

    /**
     * The file of this greeting, e.g. ".../app_greetings/greeting_busy.amr"; it may not exist yet.
     */
    public String getPath(GreetingData greetingData) {
        return new File(directory, "greeting_" + greetingData.getValue() + ".amr").getAbsolutePath();
    }

    /**
     * The size in bytes of the greeting's file, 0 when there is none.
     */
    public long getLength(GreetingData greetingData) {
        return new File(getPath(greetingData)).length();
    }

    /**
     * Deletes every greeting file.
     */
    public void deletePaths() {
        for (GreetingData greetingData : GreetingData.values()) {
            new File(getPath(greetingData)).delete();
        }
    }

    /**
     * Deletes the file of this greeting: it reads as not recorded again.
     */
    public void deletePath(GreetingData greetingData) {
        new File(getPath(greetingData)).delete();
    }

    /**
     * UNKNOWN until the active greeting is known.
     */
    public GreetingData getCurrentGreeting() {
        String name = preferences.getString(KEY_CURRENT, null);
        if (name != null) {
            try {
                return GreetingData.valueOf(name);
            } catch (IllegalArgumentException e) {
                // an unknown stored name reads as unknown
            }
        }
        return GreetingData.UNKNOWN;
    }

    public void setCurrentGreeting(GreetingData greetingData) {
        preferences.edit().putString(KEY_CURRENT, greetingData.name()).apply();
    }
}
