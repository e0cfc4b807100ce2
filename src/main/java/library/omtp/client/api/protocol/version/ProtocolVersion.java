package library.omtp.client.api.protocol.version;

/**
 * The OMTP visual voicemail protocol versions; the value is what the client's SMS carry as pv=.
 */
public enum ProtocolVersion {
    V1_1("11"),
    V1_2("12"),
    V1_3("13");

    private final String value;

    ProtocolVersion(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
