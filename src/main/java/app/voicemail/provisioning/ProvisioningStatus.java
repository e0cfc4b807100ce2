package app.voicemail.provisioning;

/** The subscriber's provisioning state; the label is the state's code in a STATUS SMS (st=). */
public enum ProvisioningStatus {
    SUBSCRIBER_NEW("N"),
    SUBSCRIBER_READY("R"),
    SUBSCRIBER_PROVISIONED("P"),
    SUBSCRIBER_UNKNOWN("U"),
    SUBSCRIBER_BLOCKED("B");

    private final String label;

    ProvisioningStatus(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
