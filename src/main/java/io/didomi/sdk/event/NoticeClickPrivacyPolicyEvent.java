package io.didomi.sdk.event;

/**
 * NoticeClickPrivacyPolicyEvent should be sent when the user clicks the 'privacy policy' link on
 * the notice.
 */
public class NoticeClickPrivacyPolicyEvent extends Event {
}
