package io.didomi.sdk.event;

/**
 * PreferencesClickResetAllPurposesEvent should be sent when the user clicks the 'Restore Purposes' button to reset all purposes.
 */
public class PreferencesClickResetAllPurposesEvent extends Event {
}
