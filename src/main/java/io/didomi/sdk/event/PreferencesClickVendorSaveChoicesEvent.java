/*
 * Marker event with no data; EventBus routes it to preferencesClickVendorSaveChoices.
 */
package io.didomi.sdk.event;

public class PreferencesClickVendorSaveChoicesEvent extends Event {

}
