package io.didomi.sdk.event;

/**
 * PreferencesClickDisagreeToAllEvent should be sent when the user clicks the 'Disagree to all'
 * button on the preferences screen.
 */
public class PreferencesClickDisagreeToAllEvent extends Event {
}
