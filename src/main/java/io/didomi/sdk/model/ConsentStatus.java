/*
 * Immutable pair of id collections read from the "enabled" and "disabled" JSON keys or passed to
 * the constructor. equals and hashCode use the collections' own equality, with null-safe handling
 * on both sides.
 */
package io.didomi.sdk.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

public final class ConsentStatus {
    @SerializedName("enabled")
    @Nullable
    private final Collection<String> enabled;

    @SerializedName("disabled")
    @Nullable
    private final Collection<String> disabled;

    /**
     * Stores the caller's collections directly rather than copies, so later changes made through
     * those references show up here and in equals and hashCode.
     */
    public ConsentStatus(@Nullable Collection<String> enabled, @Nullable Collection<String> disabled) {
        this.enabled = enabled;
        this.disabled = disabled;
    }

    @Nullable
    public final Collection<String> getDisabled() {
        return this.disabled;
    }

    @Nullable
    public final Collection<String> getEnabled() {
        return this.enabled;
    }

    @NonNull
    public String toString() {
        return "ConsentStatus(enabled=" + enabled + ", disabled=" + disabled + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof ConsentStatus)) return false;
        ConsentStatus consentStatus = (ConsentStatus) other;
        // Collection equality follows the runtime types: two Lists with the same items in the same
        // order are equal, while a List and a Set holding the same ids are not.
        return Intrinsics.areEqual(enabled, consentStatus.enabled)
                && Intrinsics.areEqual(disabled, consentStatus.disabled);
    }

    @Override
    public int hashCode() {
        // The enabled hash is multiplied by 31 before adding the disabled hash, so swapping the
        // two collections usually changes the result.
        return (enabled != null ? enabled.hashCode() : 0) * 31
                + (disabled != null ? disabled.hashCode() : 0);
    }
}
