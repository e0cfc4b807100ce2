/*
 * Marker event with no data; EventBus routes it to preferencesClickViewPurposes.
 */
package io.didomi.sdk.event;

public class PreferencesClickViewPurposesEvent extends Event {

}
