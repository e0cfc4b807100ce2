/*
 * Gson target for the consents object of a sync response, holding the four consent-status groups
 * that the server returns. The fields are mutable and there is no explicit constructor, so Gson
 * fills them reflectively and any key missing from the JSON leaves its field null. Callers read
 * the fields through the getters and must handle null. The object is reached through SyncResponse,
 * then ResponseUser, then ResponseToken.
 */
package io.didomi.sdk.sync.model;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.model.ConsentStatus;

import kotlin.jvm.internal.Intrinsics;

public final class ResponseConsents {

    /**
     * These keys match the ones ConsentTokenData uses when sending, so an outgoing token and an
     * incoming one share the same JSON layout for the status groups.
     */
    @SerializedName("purposes")
    private ConsentStatus consentPurposes;

    @SerializedName("purposes_li")
    private ConsentStatus liPurposes;

    @SerializedName("vendors")
    private ConsentStatus consentVendors;

    @SerializedName("vendors_li")
    private ConsentStatus liVendors;

    public final ConsentStatus getConsentPurposes() {
        return this.consentPurposes;
    }

    public final ConsentStatus getConsentVendors() {
        return this.consentVendors;
    }

    public final ConsentStatus getLiPurposes() {
        return this.liPurposes;
    }

    public final ConsentStatus getLiVendors() {
        return this.liVendors;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ResponseConsents) {
                ResponseConsents responseConsents = (ResponseConsents) other;
                // Compares all four groups with Intrinsics.areEqual, so two responses that are
                // missing the same groups still compare equal.
                if (Intrinsics.areEqual(this.consentPurposes, responseConsents.consentPurposes) && Intrinsics.areEqual(this.liPurposes, responseConsents.liPurposes) && Intrinsics.areEqual(this.consentVendors, responseConsents.consentVendors) && Intrinsics.areEqual(this.liVendors, responseConsents.liVendors)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        ConsentStatus consentPurposes = this.consentPurposes;
        // Uses the same 31-based fold as the other sync models, over purposes, purposes_li,
        // vendors and vendors_li in that order. A null group contributes 0.
        int hashCode = (consentPurposes != null ? consentPurposes.hashCode() : 0) * 31;
        ConsentStatus liPurposes = this.liPurposes;
        int hashCode2 = (hashCode + (liPurposes != null ? liPurposes.hashCode() : 0)) * 31;
        ConsentStatus consentVendors = this.consentVendors;
        int hashCode3 = (hashCode2 + (consentVendors != null ? consentVendors.hashCode() : 0)) * 31;
        ConsentStatus liVendors = this.liVendors;
        return hashCode3 + (liVendors != null ? liVendors.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ResponseConsents(consentPurposes=" + this.consentPurposes + ", liPurposes=" + this.liPurposes + ", consentVendors=" + this.consentVendors + ", liVendors=" + this.liVendors + ")";
    }
}
