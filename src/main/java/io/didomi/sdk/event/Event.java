package io.didomi.sdk.event;

/**
 * Event is the base class of the events dispatched to consent event listeners.
 *
 * Each type of event is implemented by a specific subclass.
 */
public class Event {
}
