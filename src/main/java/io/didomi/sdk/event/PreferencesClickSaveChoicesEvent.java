package io.didomi.sdk.event;

/**
 * PreferencesClickSaveChoicesEvent should be sent when the user clicks the 'Save Choices' button
 * on the preferences screen / purposes list.
 */
public class PreferencesClickSaveChoicesEvent extends Event {
}
