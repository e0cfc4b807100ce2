/*
 * Marker event with no data; EventBus routes it to showNotice.
 */
package io.didomi.sdk.event;

public class ShowNoticeEvent extends Event {
}
