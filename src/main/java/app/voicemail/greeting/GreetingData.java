package app.voicemail.greeting;

/** The greetings a mailbox can hold. */
public enum GreetingData {
    NORMAL("normal"),
    VOICE_SIGNATURE("voice_signature"),
    BUSY("busy"),
    EXTENDED_ABSENCE("extended_absence"),
    UNKNOWN("unknown");

    private final String value;

    GreetingData(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
