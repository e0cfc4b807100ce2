package io.didomi.sdk.event;

/**
 * PreferencesClickVendorDisagreeEvent should be sent when the user clicks the 'Disagree' button of a vendor on the preferences screen.
 */
public class PreferencesClickVendorDisagreeEvent extends Event {
    /**
     * Value supplied by the sender and stored exactly as given, null included, with no setter.
     */
    private String value;

    public PreferencesClickVendorDisagreeEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
