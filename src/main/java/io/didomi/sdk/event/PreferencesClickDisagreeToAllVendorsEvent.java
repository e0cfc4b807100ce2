package io.didomi.sdk.event;

/**
 * PreferencesClickDisagreeToAllVendorsEvent should be sent when the user clicks the 'Disable All' button
 * to disapprove all vendors.
 */
public class PreferencesClickDisagreeToAllVendorsEvent extends Event {
}
