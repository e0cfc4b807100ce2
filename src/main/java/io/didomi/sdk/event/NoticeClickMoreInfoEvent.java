package io.didomi.sdk.event;

/**
 * NoticeClickMoreInfoEvent should be sent when the user clicks the 'More info' button on the
 * notice.
 */
public class NoticeClickMoreInfoEvent extends Event {
}
