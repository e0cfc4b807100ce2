package com.orange.labs.uk.omtp.provider;

import library.omtp.client.api.protocol.version.ProtocolVersion;

/**
 * What the client needs to reach one visual voicemail platform: where its SMS go (number and
 * port), how it presents itself (client type, protocol version), the numbers of the voicemail
 * service, the date format of its SYNC messages, and whether its IMAP connection is secure.
 * Immutable; built through {@link Builder}.
 */
public final class OmtpProviderInfo {

    private final String providerName;
    private final String clientType;
    private final ProtocolVersion protocolVersion;
    private final String smsNumber;
    private final short port;
    private final String voicemailNumber;
    private final String secondaryNumber;
    private final String dateFormat;
    private final boolean secure;

    private OmtpProviderInfo(Builder builder) {
        this.providerName = builder.providerName;
        this.clientType = builder.clientType;
        this.protocolVersion = builder.protocolVersion;
        this.smsNumber = builder.smsNumber;
        this.port = builder.port;
        this.voicemailNumber = builder.voicemailNumber;
        this.secondaryNumber = builder.secondaryNumber;
        this.dateFormat = builder.dateFormat;
        this.secure = builder.secure;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getClientType() {
        return clientType;
    }

    public ProtocolVersion getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * The number the client's SMS go to.
     */
    public String getSmsNumber() {
        return smsNumber;
    }

    /**
     * The port of the data SMS.
     */
    public short getPort() {
        return port;
    }

    public String getVoicemailNumber() {
        return voicemailNumber;
    }

    public String getSecondaryNumber() {
        return secondaryNumber;
    }

    /**
     * The pattern of the dates the platform sends (SimpleDateFormat).
     */
    public String getDateFormat() {
        return dateFormat;
    }

    public boolean isSecure() {
        return secure;
    }

    @Override
    public String toString() {
        return "OmtpProviderInfo[providerName=" + providerName
                + ", clientType=" + clientType
                + ", protocolVersion=" + protocolVersion
                + ", smsNumber=" + smsNumber
                + ", port=" + port
                + ", voicemailNumber=" + voicemailNumber
                + ", secondaryNumber=" + secondaryNumber
                + ", dateFormat=" + dateFormat
                + ", secure=" + secure + "]";
    }

    /**
     * A builder may be reused: build() copies the values it holds at that moment.
     */
    public static class Builder {
        private String providerName;
        private String clientType;
        private ProtocolVersion protocolVersion;
        private String smsNumber;
        private short port;
        private String voicemailNumber;
        private String secondaryNumber;
        private String dateFormat;
        private boolean secure;

        public Builder setProviderName(String providerName) {
            this.providerName = providerName;
            return this;
        }

        public Builder setClientType(String clientType) {
            this.clientType = clientType;
            return this;
        }

        public Builder setProtocolVersion(ProtocolVersion protocolVersion) {
            this.protocolVersion = protocolVersion;
            return this;
        }

        public Builder setSmsNumber(String smsNumber) {
            this.smsNumber = smsNumber;
            return this;
        }

        public Builder setPort(short port) {
            this.port = port;
            return this;
        }

        public Builder setVoicemailNumber(String voicemailNumber) {
            this.voicemailNumber = voicemailNumber;
            return this;
        }

        public Builder setSecondaryNumber(String secondaryNumber) {
            this.secondaryNumber = secondaryNumber;
            return this;
        }

        public Builder setDateFormat(String dateFormat) {
            this.dateFormat = dateFormat;
            return this;
        }

        public Builder setSecure(boolean secure) {
            this.secure = secure;
            return this;
        }

        public OmtpProviderInfo build() {
            return new OmtpProviderInfo(this);
        }
    }
}
