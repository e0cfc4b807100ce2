/*
 * Marker event with no data; EventBus routes it to consentChanged.
 */
package io.didomi.sdk.event;

public class ConsentChangedEvent extends Event {
}
