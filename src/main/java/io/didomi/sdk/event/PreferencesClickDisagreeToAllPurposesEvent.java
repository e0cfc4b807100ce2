package io.didomi.sdk.event;

/**
 * PreferencesClickDisagreeToAllPurposesEvent should be sent when the user clicks the 'Disable All' button
 * to disapprove all purposes.
 */
public class PreferencesClickDisagreeToAllPurposesEvent extends Event {
}
