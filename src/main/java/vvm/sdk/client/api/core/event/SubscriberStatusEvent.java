package vvm.sdk.client.api.core.event;

import app.voicemail.provisioning.ProvisioningStatus;

/**
 * Posted on the EventBus with the subscriber's provisioning status once the stack has handled a
 * STATUS. DisclaimerActivity waits for it to leave the activation screen.
 */
public class SubscriberStatusEvent {
    public final ProvisioningStatus status;

    public SubscriberStatusEvent(ProvisioningStatus status) {
        this.status = status;
    }
}
