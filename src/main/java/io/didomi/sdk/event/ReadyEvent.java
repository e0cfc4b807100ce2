/*
 * Marker event; EventBus calls ready, then drops any OneShotEventListener.
 */
package io.didomi.sdk.event;

public class ReadyEvent extends Event {
}
