package io.didomi.sdk.event;

/**
 * PreferencesClickPurposeAgreeEvent should be sent when the user clicks the 'Agree' button
 * of a purpose on the preferences screen.
 */
public class PreferencesClickPurposeAgreeEvent extends Event {
    /**
     * Value supplied by the sender and stored exactly as given, null included.
     */
    private String value;

    public PreferencesClickPurposeAgreeEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
