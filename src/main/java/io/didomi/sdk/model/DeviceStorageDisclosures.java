/*
 * Gson wrapper around the list read from the "disclosures" JSON key, plus a check that every entry
 * in it is complete. equals and hashCode delegate to the list.
 */
package io.didomi.sdk.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceStorageDisclosures {
    @SerializedName("disclosures")
    @Nullable
    private List<DeviceStorageDisclosure> disclosures;

    @Nullable
    public final List<DeviceStorageDisclosure> getDisclosures() {
        return this.disclosures;
    }

    /**
     * Returns true when the list is null or empty, and otherwise false at the first entry whose
     * isComplete fails. For example, [complete, missing type] stops at the second entry and
     * returns false.
     */
    public final boolean allDisclosuresValid() {
        List<DeviceStorageDisclosure> disclosures = this.disclosures;
        if (disclosures != null && !disclosures.isEmpty()) {
            for (DeviceStorageDisclosure disclosure : disclosures) {
                if (!disclosure.isComplete()) {
                    return false;
                }
            }
            // This point is reached only after every entry has passed isComplete.
            return true;
        }
        return true;
    }

    @NonNull
    public String toString() {
        return "DeviceStorageDisclosures(disclosures=" + disclosures + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof DeviceStorageDisclosures)) return false;
        DeviceStorageDisclosures deviceStorageDisclosures = (DeviceStorageDisclosures) other;
        return Intrinsics.areEqual(disclosures, deviceStorageDisclosures.disclosures);
    }

    @Override
    public int hashCode() {
        return disclosures != null ? disclosures.hashCode() : 0;
    }
}
