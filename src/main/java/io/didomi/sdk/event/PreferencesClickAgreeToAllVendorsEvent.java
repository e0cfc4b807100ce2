package io.didomi.sdk.event;

/**
 * PreferencesClickAgreeToAllVendorsEvent should be sent when the user clicks the 'Agree All' button
 * to approve all vendors.
 */
public class PreferencesClickAgreeToAllVendorsEvent extends Event {
}
