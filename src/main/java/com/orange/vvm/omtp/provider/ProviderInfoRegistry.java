/*
 * Turns every ProviderEnvironment constant into an OmtpProviderInfo once, when the class is first
 * loaded. The results are kept in a static list that getProviders hands out. All entries share one
 * client type and protocol version.
 */
package com.orange.vvm.omtp.provider;

import library.omtp.client.api.protocol.version.ProtocolVersion;

import com.orange.labs.uk.omtp.provider.OmtpProviderInfo;

import java.util.ArrayList;

/**
 * Holds information about providers
 */
public final class ProviderInfoRegistry {
    public static final ProtocolVersion PROTOCOL_VERSION = ProtocolVersion.V1_3;

    private static final ArrayList<OmtpProviderInfo> providers = new ArrayList<>();

    static {
        // One builder is reused. The shared fields are set once before the loop, and each
        // iteration sets every per-environment field again, so no value carries over from the
        // previous environment.
        final OmtpProviderInfo.Builder builder = new OmtpProviderInfo.Builder();
        builder.setClientType("Google.Android.40500063");
        builder.setProtocolVersion(PROTOCOL_VERSION);

        for (ProviderEnvironment env : ProviderEnvironment.values()) {
            builder.setSmsNumber(env.getSmsNumber());
            builder.setProviderName(env.getDisplayName());
            builder.setVoicemailNumber(env.getVoicemailNumber());
            builder.setPort((short)env.getPort());
            builder.setSecondaryNumber(env.getSecondaryNumber());
            builder.setDateFormat(env.getDateFormat());
            builder.setSecure(env.isSecure());

            providers.add(builder.build());
        }
    }

    /**
     * Returns the shared list itself, so any change a caller makes is seen by every later caller.
     */
    public static ArrayList<OmtpProviderInfo> getProviders() {
        return providers;
    }
}
