package app.voicemail.settings;

/**
 * Where the voicemails live: in the app only, or in the app and the phone's voicemail provider.
 * The value is what the settings store.
 */
public enum ActivationMode {
    NATIVE_AND_LOCAL("native_and_local"),
    LOCAL_ONLY("local_only"),
    UNKNOWN("unknown");

    private final String value;

    ActivationMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return name();
    }

    /** The mode stored under this value; UNKNOWN for any other value. */
    public static ActivationMode fromValue(String value) {
        for (ActivationMode mode : values()) {
            if (mode.value.equals(value)) {
                return mode;
            }
        }
        return UNKNOWN;
    }
}
