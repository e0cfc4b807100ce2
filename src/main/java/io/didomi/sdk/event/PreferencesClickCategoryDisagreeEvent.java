package io.didomi.sdk.event;

/**
 * PreferencesClickCategoryDisagreeEvent should be sent when the user clicks the 'CategoryDisagree' button
 * on the preferences screen.
 */
public class PreferencesClickCategoryDisagreeEvent extends Event {
    /**
     * Value supplied by the sender and stored exactly as given, null included, with no setter.
     */
    private String value;

    public PreferencesClickCategoryDisagreeEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
