package io.didomi.sdk.event;

/**
 * PreferencesClickPurposeDisagreeEvent should be sent when the user clicks the 'Disagree' button
 * of a purpose on the preferences screen.
 */
public class PreferencesClickPurposeDisagreeEvent extends Event {
    /**
     * Value supplied by the sender and stored exactly as given, null included, with no setter.
     */
    private String value;

    public PreferencesClickPurposeDisagreeEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
