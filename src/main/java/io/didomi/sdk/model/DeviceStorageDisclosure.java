/*
 * One storage disclosure entry parsed by Gson, with five nullable fields and no setters.
 * isComplete accepts an entry when its identifier and type are both present.
 * DeviceStorageDisclosures.allDisclosuresValid calls isComplete on each entry in its list. equals
 * and hashCode cover all five fields.
 */
package io.didomi.sdk.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceStorageDisclosure {
    @SerializedName("identifier")
    @Nullable
    private String identifier;

    @SerializedName("type")
    @Nullable
    private String type;

    /**
     * Boxed Long, so a missing JSON key stays null instead of becoming 0 seconds.
     */
    @SerializedName("maxAgeSeconds")
    @Nullable
    private Long maxAgeSeconds;

    @SerializedName("domain")
    @Nullable
    private String domain;

    /**
     * Purpose ids as plain strings, kept as parsed; nothing here checks them against known
     * purposes.
     */
    @SerializedName("purposes")
    @Nullable
    private List<String> purposes;

    @Nullable
    public final String getDomain() {
        return this.domain;
    }

    @Nullable
    public final String getIdentifier() {
        return this.identifier;
    }

    @Nullable
    public final Long getMaxAgeSeconds() {
        return this.maxAgeSeconds;
    }

    @Nullable
    public final List<String> getPurposes() {
        return this.purposes;
    }

    @Nullable
    public final String getType() {
        return this.type;
    }

    /**
     * Only identifier and type are required, so an entry with null domain, maxAgeSeconds and
     * purposes still counts as complete.
     */
    public final boolean isComplete() {
        return identifier != null && type != null;
    }

    @NonNull
    public String toString() {
        return "DeviceStorageDisclosure(identifier=" + identifier + ", type=" + type + ", maxAgeSeconds=" + maxAgeSeconds + ", domain=" + domain + ", purposes=" + purposes + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof DeviceStorageDisclosure)) return false;
        DeviceStorageDisclosure deviceStorageDisclosure = (DeviceStorageDisclosure) other;
        // Compares the same five fields that hashCode combines, so two equal disclosures always
        // have equal hashes.
        return Intrinsics.areEqual(identifier, deviceStorageDisclosure.identifier)
                && Intrinsics.areEqual(type, deviceStorageDisclosure.type)
                && Intrinsics.areEqual(maxAgeSeconds, deviceStorageDisclosure.maxAgeSeconds)
                && Intrinsics.areEqual(domain, deviceStorageDisclosure.domain)
                && Intrinsics.areEqual(purposes, deviceStorageDisclosure.purposes);
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order as hash = hash * 31 + fieldHash, with 0 for null.
        // For example, with only type set, the result is type.hashCode() * 31^3.
        return ((((identifier != null ? identifier.hashCode() : 0) * 31 + (type != null ? type.hashCode() : 0)) * 31 + (maxAgeSeconds != null ? maxAgeSeconds.hashCode() : 0)) * 31 + (domain != null ? domain.hashCode() : 0)) * 31 + (purposes != null ? purposes.hashCode() : 0);
    }
}
