package io.didomi.sdk.event;

/**
 * OneShotEventListener is a special ConsentEventListener that is unregistered as soon as a ready
 * or error event has been dispatched to it.
 */
public class OneShotEventListener extends DefaultEventListener {
}
