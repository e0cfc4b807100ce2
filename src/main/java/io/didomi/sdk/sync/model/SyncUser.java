/*
 * Gson payload for the user part of a sync request. It holds the identifiers, the agent, the
 * ConsentTokenData, the optional tcfcs string and tcfv number, and the last sync time. The first
 * four constructor arguments are required, while the tcf fields and lastSyncDate may be null.
 */
package io.didomi.sdk.sync.model;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.DateHelper;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class SyncUser {

    @SerializedName("id")
    private final String userId;

    @SerializedName("organization_user_id")
    private final String organizationUserId;

    @SerializedName("agent")
    private final String agent;

    @SerializedName("token")
    private final ConsentTokenData consentToken;

    @SerializedName("tcfcs")
    private final String tcfConsentString;

    @SerializedName("tcfv")
    private final Integer tcfVersion;

    @SerializedName("last_sync")
    private final String lastSync;

    public SyncUser(String userId, String organizationUserId, String agent, ConsentTokenData consentToken, String tcfConsentString, Integer tcfVersion, Date lastSyncDate) {
        // The check messages use the JSON key names id and token for userId and consentToken, so
        // error text refers to the serialized names.
        Intrinsics.checkNotNullParameter(userId, "id");
        Intrinsics.checkNotNullParameter(organizationUserId, "organizationUserId");
        Intrinsics.checkNotNullParameter(agent, "agent");
        Intrinsics.checkNotNullParameter(consentToken, "token");
        this.userId = userId;
        this.organizationUserId = organizationUserId;
        this.agent = agent;
        this.consentToken = consentToken;
        this.tcfConsentString = tcfConsentString;
        this.tcfVersion = tcfVersion;
        // A null lastSyncDate stays null instead of being formatted. Because Gson skips null
        // fields by default, the last_sync key is then left out of the JSON.
        this.lastSync = lastSyncDate != null ? DateHelper.toISOString(lastSyncDate) : null;
    }
}
