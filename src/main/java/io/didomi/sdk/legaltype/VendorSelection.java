/*
 * Keeps one process-wide instance holding four mutable vendor sets: required, consent, legint and
 * additional. The getters return the live sets, so callers add and remove vendors on them
 * directly, and clearAll empties all four in place. The required and additional setters replace
 * the held set, so a reference taken before that call no longer reflects the selection.
 */
package io.didomi.sdk.legaltype;

import io.didomi.sdk.Vendor;

import java.util.HashSet;
import java.util.Set;

/**
 * Shared holder of the vendor sets
 */
public final class VendorSelection {
    private Set<Vendor> vendorsRequired = new HashSet<>();

    private Set<Vendor> vendorsConsent = new HashSet<>();

    private Set<Vendor> vendorsLegint = new HashSet<>();

    private Set<Vendor> vendorsAdditional = new HashSet<>();

    public static final Companion Companion = new Companion(null);

    private static final VendorSelection INSTANCE = new VendorSelection();


    public Set<Vendor> getRequiredVendors() {
        return vendorsRequired;
    }

    public Set<Vendor> getLegintVendors() {
        return vendorsLegint;
    }

    public Set<Vendor> getAdditionalVendors() {
        return vendorsAdditional;
    }

    public Set<Vendor> getConsentVendors() {
        return vendorsConsent;
    }

    /**
     * Empties the current sets in place, so references already handed out see the sets become
     * empty.
     */
    public void clearAll() {
        vendorsConsent.clear();
        vendorsLegint.clear();
        vendorsAdditional.clear();
        vendorsRequired.clear();
    }

    private VendorSelection() {
    }

    public final static class Companion {

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the same single instance as the static getInstance.
         */
        public VendorSelection getInstance() {
            return VendorSelection.getInstance();
        }
    }

    public static VendorSelection getInstance() {
        return INSTANCE;
    }


    /**
     * Replaces the held set rather than copying its contents; the caller's set becomes the shared
     * one.
     */
    public void setRequiredVendors(Set<Vendor> vendorsRequired) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(vendorsRequired, "<set-?>");
        this.vendorsRequired = vendorsRequired;
    }

    public void setAdditionalVendors(Set<Vendor> vendorsAdditional) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(vendorsAdditional, "<set-?>");
        this.vendorsAdditional = vendorsAdditional;
    }
}
