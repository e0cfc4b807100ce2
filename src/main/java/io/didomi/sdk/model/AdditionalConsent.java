/*
 * Gson-mapped pair of nullable strings read from the "positive" and "negative" JSON keys. There
 * are no setters or constructor arguments, so the fields only get values through deserialization.
 * equals and hashCode compare both fields by value and treat missing values as equal.
 */
package io.didomi.sdk.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class AdditionalConsent {
    @SerializedName("positive")
    @Nullable
    private String positive;

    @SerializedName("negative")
    @Nullable
    private String negative;

    @Nullable
    public final String getPositive() {
        return this.positive;
    }

    @Nullable
    public final String getNegative() {
        return this.negative;
    }

    @NonNull
    public String toString() {
        return "AdditionalConsent(positive=" + positive + ", negative=" + negative + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof AdditionalConsent)) return false;
        AdditionalConsent additionalConsent = (AdditionalConsent) other;
        // Kotlin's Intrinsics.areEqual is null-safe, so two instances with both fields null are
        // equal.
        return Intrinsics.areEqual(positive, additionalConsent.positive)
                && Intrinsics.areEqual(negative, additionalConsent.negative);
    }

    @Override
    public int hashCode() {
        // A null field counts as 0, so with positive null the hash is just the hash of negative.
        return (positive != null ? positive.hashCode() : 0) * 31
                + (negative != null ? negative.hashCode() : 0);
    }
}
