/*
 * Marker event with no data; EventBus routes it to hideNotice.
 */
package io.didomi.sdk.event;

public class HideNoticeEvent extends Event {
}
