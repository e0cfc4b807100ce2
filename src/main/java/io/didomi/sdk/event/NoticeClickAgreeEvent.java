package io.didomi.sdk.event;

/**
 * NoticeClickAgreeEvent should be sent when the user clicks the 'Agree' button on the notice.
 */
public class NoticeClickAgreeEvent extends Event {
}
