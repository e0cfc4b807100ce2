/*
 * Wraps one namespace id read from the "iab2" JSON key. Both vendor classes treat a non-null value
 * here as marking an iab vendor in isIabVendor.
 */
package io.didomi.sdk.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class VendorNamespaces {
    @SerializedName("iab2")
    @Nullable
    private String iab2;

    public final String getIab2() {
        return this.iab2;
    }

    /**
     * Because iab2 is the only field, calling this setter also changes the object's equals and
     * hashCode.
     */
    public final void setIab2(String iab2) {
        this.iab2 = iab2;
    }

    @NonNull
    public String toString() {
        return "VendorNamespaces(iab2=" + iab2 + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof VendorNamespaces)) return false;
        VendorNamespaces vendorNamespaces = (VendorNamespaces) other;
        return Intrinsics.areEqual(iab2, vendorNamespaces.iab2);
    }

    @Override
    public int hashCode() {
        return iab2 != null ? iab2.hashCode() : 0;
    }
}
