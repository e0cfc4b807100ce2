package io.didomi.sdk.event;

/**
 * NoticeClickViewVendorsEvent should be sent when the user clicks the 'View vendors' button on the
 * notice.
 */
public class NoticeClickViewVendorsEvent extends Event {
}
