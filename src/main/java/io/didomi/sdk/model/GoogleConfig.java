/*
 * Holds the optional AdditionalConsent read from the "additionalConsent" JSON key. There is no
 * setter, so the value only arrives through deserialization.
 */
package io.didomi.sdk.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class GoogleConfig {
    @SerializedName("additionalConsent")
    @Nullable
    private AdditionalConsent additionalConsent;

    @Nullable
    public final AdditionalConsent getAdditionalConsent() {
        return this.additionalConsent;
    }

    @NonNull
    public String toString() {
        return "GoogleConfig(additionalConsent=" + additionalConsent + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof GoogleConfig)) return false;
        GoogleConfig googleConfig = (GoogleConfig) other;
        // Delegates to AdditionalConsent.equals, so two configs are equal when both the positive
        // and negative strings match, or when both wrappers are null.
        return Intrinsics.areEqual(additionalConsent, googleConfig.additionalConsent);
    }

    @Override
    public int hashCode() {
        // Null maps to 0, the same hash as an AdditionalConsent whose fields are both null.
        return additionalConsent != null ? additionalConsent.hashCode() : 0;
    }
}
