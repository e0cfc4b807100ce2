package io.didomi.sdk.event;

/**
 * PreferencesClickAgreeToAllEvent should be sent when the user clicks the 'Agree to all' button
 * on the preferences screen.
 */
public class PreferencesClickAgreeToAllEvent extends Event {
}
