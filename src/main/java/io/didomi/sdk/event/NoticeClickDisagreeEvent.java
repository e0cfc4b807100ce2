package io.didomi.sdk.event;

/**
 * NoticeClickDisagreeEvent should be sent when the user clicks the 'Disagree' button on the notice.
 */
public class NoticeClickDisagreeEvent extends Event {
}
