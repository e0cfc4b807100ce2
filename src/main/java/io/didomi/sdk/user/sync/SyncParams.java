/*
 * Carries every input of one consent sync as final fields: the sync configuration, the API base
 * URL, agent, key and SDK-version strings, source type and domain, the user and organization user
 * identifiers, created, updated and last-sync dates, four ConsentStatus sets and two optional TCF
 * values. It is built in a single constructor call that rejects nulls in required arguments and
 * read through getters. equals, hashCode and toString work field by field over all eighteen fields
 * in declaration order.
 */
package io.didomi.sdk.user.sync;

import java.util.Date;

import io.didomi.sdk.sync.SyncConfiguration;
import io.didomi.sdk.model.ConsentStatus;

import kotlin.jvm.internal.Intrinsics;

public final class SyncParams {
    private final SyncConfiguration config;
    /**
     * Nullable, like lastSyncDate, updated, tcfcs and tcfv; the constructor null-checks every
     * other reference argument.
     */
    private final String organizationUserId;
    private final Date lastSyncDate;
    private final String apiBaseURL;
    private final String agent;
    private final String apiKey;
    private final String sdkVersion;
    private final String sourceType;
    private final String domain;
    private final String userId;
    private final Date created;
    private final Date updated;
    private final ConsentStatus consentPurposes;
    private final ConsentStatus liPurposes;
    private final ConsentStatus consentVendors;
    private final ConsentStatus liVendors;
    /**
     * tcfcs and tcfv are optional and left unchecked; hashCode and equals handle their null case.
     */
    private final String tcfcs;
    private final Integer tcfv;

    public final String getAgent() {
        return this.agent;
    }

    public final String getApiBaseURL() {
        return this.apiBaseURL;
    }

    public final String getApiKey() {
        return this.apiKey;
    }

    public final SyncConfiguration getConfig() {
        return this.config;
    }

    public final ConsentStatus getConsentPurposes() {
        return this.consentPurposes;
    }

    public final ConsentStatus getConsentVendors() {
        return this.consentVendors;
    }

    public final Date getCreated() {
        return this.created;
    }

    public final String getDomain() {
        return this.domain;
    }

    /**
     * May return null, since the constructor accepts a missing last sync date.
     */
    public final Date getLastSyncDate() {
        return this.lastSyncDate;
    }

    public final ConsentStatus getLiPurposes() {
        return this.liPurposes;
    }

    public final ConsentStatus getLiVendors() {
        return this.liVendors;
    }

    /**
     * May return null; unlike userId, this field is not checked.
     */
    public final String getOrganizationUserId() {
        return this.organizationUserId;
    }

    public final String getSdkVersion() {
        return this.sdkVersion;
    }

    public final String getSourceType() {
        return this.sourceType;
    }

    public final String getTcfcs() {
        return this.tcfcs;
    }

    /**
     * Boxed, so it returns null when no TCF version was passed.
     */
    public final Integer getTcfv() {
        return this.tcfv;
    }

    public final Date getUpdated() {
        return this.updated;
    }

    /**
     * Never null after construction, since the constructor checks it.
     */
    public final String getUserId() {
        return this.userId;
    }


    /**
     * Throws through Intrinsics on a null for any of the thirteen checked parameters before
     * assigning anything, so no partly built instance is returned. organizationUserId,
     * lastSyncDate, updated, tcfcs and tcfv are stored as given, null included.
     */
    public SyncParams(SyncConfiguration config, String organizationUserId, Date lastSyncDate, String apiBaseURL, String agent, String apiKey, String sdkVersion, String sourceType, String domain, String userId, Date created, Date updated, ConsentStatus consentPurposes, ConsentStatus liPurposes, ConsentStatus consentVendors, ConsentStatus liVendors, String tcfcs, Integer tcfv) {
        Intrinsics.checkNotNullParameter(config, "config");
        Intrinsics.checkNotNullParameter(apiBaseURL, "apiBaseURL");
        Intrinsics.checkNotNullParameter(agent, "agent");
        Intrinsics.checkNotNullParameter(apiKey, "apiKey");
        Intrinsics.checkNotNullParameter(sdkVersion, "sdkVersion");
        Intrinsics.checkNotNullParameter(sourceType, "sourceType");
        Intrinsics.checkNotNullParameter(domain, "domain");
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(created, "created");
        Intrinsics.checkNotNullParameter(consentPurposes, "consentPurposes");
        Intrinsics.checkNotNullParameter(liPurposes, "liPurposes");
        Intrinsics.checkNotNullParameter(consentVendors, "consentVendors");
        Intrinsics.checkNotNullParameter(liVendors, "liVendors");
        this.config = config;
        this.organizationUserId = organizationUserId;
        this.lastSyncDate = lastSyncDate;
        this.apiBaseURL = apiBaseURL;
        this.agent = agent;
        this.apiKey = apiKey;
        this.sdkVersion = sdkVersion;
        this.sourceType = sourceType;
        this.domain = domain;
        this.userId = userId;
        this.created = created;
        this.updated = updated;
        this.consentPurposes = consentPurposes;
        this.liPurposes = liPurposes;
        this.consentVendors = consentVendors;
        this.liVendors = liVendors;
        this.tcfcs = tcfcs;
        this.tcfv = tcfv;
    }

    /**
     * Prints every field as name=value in declaration order, each through its own toString or as
     * "null".
     */
    @Override
    public String toString() {
        return "SyncParams(config=" + this.config + ", organizationUserId=" + this.organizationUserId + ", lastSyncDate=" + this.lastSyncDate + ", apiBaseURL=" + this.apiBaseURL + ", agent=" + this.agent + ", apiKey=" + this.apiKey + ", sdkVersion=" + this.sdkVersion + ", sourceType=" + this.sourceType + ", domain=" + this.domain + ", userId=" + this.userId + ", created=" + this.created + ", updated=" + this.updated + ", consentPurposes=" + this.consentPurposes + ", liPurposes=" + this.liPurposes + ", consentVendors=" + this.consentVendors + ", liVendors=" + this.liVendors + ", tcfcs=" + this.tcfcs + ", tcfv=" + this.tcfv + ")";
    }

    /**
     * Folds the eighteen field hashes in declaration order as result = (result + h) * 31, using 0
     * for a null field and skipping the multiplication after tcfv. Example with config hash 2 and
     * organizationUserId null: 2*31 = 62, then (62 + 0)*31 = 1922 before the third field is added.
     * Objects that are equal by equals get equal hashes because both methods use the same fields.
     */
    @Override
    public int hashCode() {
        SyncConfiguration config = this.config;
        // Only used as the null fallback for tcfv in the final step.
        int i = 0;
        // config cannot be null here after the constructor check, so this starts from its hash
        // times 31.
        int result = (config != null ? config.hashCode() : 0) * 31;
        String organizationUserId = this.organizationUserId;
        result = (result + (organizationUserId != null ? organizationUserId.hashCode() : 0)) * 31;
        Date lastSyncDate = this.lastSyncDate;
        result = (result + (lastSyncDate != null ? lastSyncDate.hashCode() : 0)) * 31;
        String apiBaseURL = this.apiBaseURL;
        result = (result + (apiBaseURL != null ? apiBaseURL.hashCode() : 0)) * 31;
        String agent = this.agent;
        result = (result + (agent != null ? agent.hashCode() : 0)) * 31;
        String apiKey = this.apiKey;
        result = (result + (apiKey != null ? apiKey.hashCode() : 0)) * 31;
        String sdkVersion = this.sdkVersion;
        result = (result + (sdkVersion != null ? sdkVersion.hashCode() : 0)) * 31;
        String sourceType = this.sourceType;
        result = (result + (sourceType != null ? sourceType.hashCode() : 0)) * 31;
        String domain = this.domain;
        result = (result + (domain != null ? domain.hashCode() : 0)) * 31;
        String userId = this.userId;
        result = (result + (userId != null ? userId.hashCode() : 0)) * 31;
        Date created = this.created;
        result = (result + (created != null ? created.hashCode() : 0)) * 31;
        Date updated = this.updated;
        result = (result + (updated != null ? updated.hashCode() : 0)) * 31;
        ConsentStatus consentPurposes = this.consentPurposes;
        result = (result + (consentPurposes != null ? consentPurposes.hashCode() : 0)) * 31;
        ConsentStatus liPurposes = this.liPurposes;
        result = (result + (liPurposes != null ? liPurposes.hashCode() : 0)) * 31;
        ConsentStatus consentVendors = this.consentVendors;
        result = (result + (consentVendors != null ? consentVendors.hashCode() : 0)) * 31;
        ConsentStatus liVendors = this.liVendors;
        result = (result + (liVendors != null ? liVendors.hashCode() : 0)) * 31;
        String tcfcs = this.tcfcs;
        result = (result + (tcfcs != null ? tcfcs.hashCode() : 0)) * 31;
        Integer tcfv = this.tcfv;
        return result + (tcfv != null ? tcfv.hashCode() : i);
    }

    /**
     * Identity short-circuits to true. Otherwise obj must be a SyncParams, which rules out null,
     * and every field must match through Intrinsics.areEqual. That helper treats two nulls as
     * equal and otherwise calls equals, and the chain stops at the first mismatch.
     */
    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof SyncParams) {
                SyncParams syncParams = (SyncParams) obj;
                // Date fields compare by millisecond value and ConsentStatus fields by their own
                // equals, so two separately built instances with the same contents can be equal.
                if (Intrinsics.areEqual(this.config, syncParams.config) && Intrinsics.areEqual(this.organizationUserId, syncParams.organizationUserId) && Intrinsics.areEqual(this.lastSyncDate, syncParams.lastSyncDate) && Intrinsics.areEqual(this.apiBaseURL, syncParams.apiBaseURL) && Intrinsics.areEqual(this.agent, syncParams.agent) && Intrinsics.areEqual(this.apiKey, syncParams.apiKey) && Intrinsics.areEqual(this.sdkVersion, syncParams.sdkVersion) && Intrinsics.areEqual(this.sourceType, syncParams.sourceType) && Intrinsics.areEqual(this.domain, syncParams.domain) && Intrinsics.areEqual(this.userId, syncParams.userId) && Intrinsics.areEqual(this.created, syncParams.created) && Intrinsics.areEqual(this.updated, syncParams.updated) && Intrinsics.areEqual(this.consentPurposes, syncParams.consentPurposes) && Intrinsics.areEqual(this.liPurposes, syncParams.liPurposes) && Intrinsics.areEqual(this.consentVendors, syncParams.consentVendors) && Intrinsics.areEqual(this.liVendors, syncParams.liVendors) && Intrinsics.areEqual(this.tcfcs, syncParams.tcfcs) && Intrinsics.areEqual(this.tcfv, syncParams.tcfv)) {
                    return true;
                }
            }
            // Reached for null, a different class, or any differing field.
            return false;
        }
        return true;
    }
}
