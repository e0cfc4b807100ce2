package io.didomi.sdk.event;

/**
 * PreferencesClickCategoryAgreeEvent should be sent when the user clicks the 'CategoryAgree' button
 * on the preferences screen.
 */
public class PreferencesClickCategoryAgreeEvent extends Event {
    /**
     * Value supplied by the sender and stored exactly as given, null included.
     */
    private String value;

    public PreferencesClickCategoryAgreeEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
