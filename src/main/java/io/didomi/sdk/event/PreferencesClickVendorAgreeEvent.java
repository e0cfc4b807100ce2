package io.didomi.sdk.event;

/**
 * PreferencesClickVendorAgreeEvent should be sent when the user clicks the 'Agree' button of a vendor on the preferences screen.
 */
public class PreferencesClickVendorAgreeEvent extends Event {
    /**
     * Value supplied by the sender and stored exactly as given, null included.
     */
    private String value;

    public PreferencesClickVendorAgreeEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
