/*
 * Immutable consent payload sent inside a sync request, made of four consent-status groups and two
 * timestamps. The constructor converts both dates to ISO strings through DateHelper, so Gson
 * writes them as text under the created and updated keys. SyncUser nests the instance under its
 * token key.
 */
package io.didomi.sdk.sync.model;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.DateHelper;
import io.didomi.sdk.model.ConsentStatus;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class ConsentTokenData {

    @SerializedName("purposes")
    private final ConsentStatus consentPurposes;

    @SerializedName("purposes_li")
    private final ConsentStatus liPurposes;

    @SerializedName("vendors")
    private final ConsentStatus consentVendors;

    @SerializedName("vendors_li")
    private final ConsentStatus liVendors;

    @SerializedName("created")
    private final String created;

    @SerializedName("updated")
    private final String updated;

    /**
     * created and the four status groups must be non-null. The statuses are stored as given, while
     * each date is formatted once here and kept only as its string.
     */
    public ConsentTokenData(Date created, Date updated, ConsentStatus consentPurposes, ConsentStatus liPurposes, ConsentStatus consentVendors, ConsentStatus liVendors) {
        Intrinsics.checkNotNullParameter(created, "created");
        Intrinsics.checkNotNullParameter(consentPurposes, "consentPurposes");
        Intrinsics.checkNotNullParameter(liPurposes, "liPurposes");
        Intrinsics.checkNotNullParameter(consentVendors, "consentVendors");
        Intrinsics.checkNotNullParameter(liVendors, "liVendors");
        this.consentPurposes = consentPurposes;
        this.liPurposes = liPurposes;
        this.consentVendors = consentVendors;
        this.liVendors = liVendors;
        // The dates are kept as strings so that the JSON carries DateHelper's ISO form instead of
        // Gson's own Date formatting.
        String createdIso = DateHelper.toISOString(created);
        Intrinsics.checkNotNullExpressionValue(createdIso, "DateHelper.toISOString(created)");
        this.created = createdIso;
        String updatedIso = DateHelper.toISOString(updated);
        Intrinsics.checkNotNullExpressionValue(updatedIso, "DateHelper.toISOString(updated)");
        this.updated = updatedIso;
    }
}
