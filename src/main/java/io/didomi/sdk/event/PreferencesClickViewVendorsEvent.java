/*
 * Marker event with no data; EventBus routes it to preferencesClickViewVendors.
 */
package io.didomi.sdk.event;

public class PreferencesClickViewVendorsEvent extends Event {
}
