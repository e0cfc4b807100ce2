/*
 * Defines the fixed provider environments. Each constant carries the connection and messaging
 * settings that ProviderInfoRegistry turns into one provider entry when it loads. The constructor
 * sets these values once, and the getters only read them.
 */
package com.orange.vvm.omtp.provider;

/**
 * List of supported provider environments.
 */
public enum ProviderEnvironment {
    /**
     * Only one environment is defined. Its secondary number is null, so getSecondaryNumber returns
     * null for it.
     */
    PF_PRODUCTION("PF_Production", "21101", 20481, null, "20801", "dd/MM/yyyy HH:mm Z", true);

    private final String displayName;
    private final String voicemailNumber;
    /**
     * Stored as an int but narrowed to short by the registry, so it must stay within 0..32767 to
     * keep its value. For example, 20481 fits, while anything above 32767 would wrap to a negative
     * number.
     */
    private final int port;
    private final String secondaryNumber;
    private final String smsNumber;
    private final String dateFormat;
    private final boolean secure;

    ProviderEnvironment(String displayName,
                        String voicemailNumber,
                        int port,
                        String secondaryNumber,
                        String smsNumber,
                        String dateFormat,
                        boolean secure) {
        this.displayName = displayName;
        this.voicemailNumber = voicemailNumber;
        this.port = port;
        this.secondaryNumber = secondaryNumber;
        this.smsNumber = smsNumber;
        this.dateFormat = dateFormat;
        this.secure = secure;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getVoicemailNumber() {
        return voicemailNumber;
    }

    public int getPort() {
        return port;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSecondaryNumber() {
        return secondaryNumber;
    }

    public boolean isSecure() {
        return secure;
    }
}
