package app.greeting;

/**
 * What a greeting sync does: the greeting to upload, the kind of change, or fetching the greetings
 * the platform offers. The value is what the settings store for a pending upload.
 */
public enum SyncItem {
    NORMAL("normal"),
    VOICE_SIGNATURE("voice_signature"),
    BUSY("busy"),
    EXTENDED_ABSENCE("extended_absence"),
    ONLY_CHANGE_REQUIRED("only_change_required"),
    UPLOAD_REQUIRED("upload_required"),
    FETCH_GREETINGS_CONTENT("fetch_greetings_content"),
    UNKNOWN("unknown");

    private final String value;

    SyncItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
