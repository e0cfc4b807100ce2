package io.didomi.sdk.event;

/**
 * PreferencesClickAgreeToAllPurposesEvent should be sent when the user clicks the 'Agree All' button
 * to approve all purposes.
 */
public class PreferencesClickAgreeToAllPurposesEvent extends Event {
}
