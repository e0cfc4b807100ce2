package io.didomi.sdk.ui.helpers;

import io.didomi.sdk.Vendor;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Helper functions for searching vendors in collections
 */
public final class VendorFinder {

    public static final VendorFinder INSTANCE = new VendorFinder();

    private VendorFinder() {
    }

    /**
     * Finds out if the collection contains a vendor with this particular id
     *
     * @param id id of the vendor
     */
    public static final boolean containsVendor(Map<String, ? extends Vendor> vendors, String id) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(vendors, "vendors");
        // Returns true exactly when findVendor finds a vendor, so a custom id match also counts.
        return findVendor(vendors, id) != null;
    }

    /**
     * Finds a vendor in the collection
     *
     * @param id key of the vendor in the map, or custom id of a custom vendor
     */
    public static final Vendor findVendor(Map<String, ? extends Vendor> vendors, String id) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(vendors, "vendors");
        // The map key is tried first. Custom ids are scanned only when there is no key match, so a
        // key match always wins.
        Vendor vendor = vendors.get(id);
        if (vendor == null) {
            // Only custom vendors are compared by custom id. The first match in the map's
            // iteration order is returned.
            Iterator iterator = vendors.values().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    Object next = iterator.next();
                    Vendor candidate = (Vendor) next;
                    if (candidate.isCustom() && kotlin.jvm.internal.Intrinsics.areEqual(candidate.getCustomId(), id)) {
                        vendor = (Vendor) next;
                        break;
                    }
                } else {
                    vendor = null;
                    break;
                }
            }
        }
        return vendor;
    }

    /**
     * Finds a vendor in the collection
     *
     * @param id id of the vendor, or custom id of a custom vendor
     */
    public static final Vendor findVendorInSet(Set<? extends Vendor> vendors, String id) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(vendors, "vendors");
        // Each vendor is checked by id, then by custom id if it is custom. The first vendor in the
        // set's iteration order that matches either one is returned.
        Iterator it = vendors.iterator();
        while (true) {
            if (!it.hasNext()) {
                return null;
            }
            Object next = it.next();
            Vendor vendor = (Vendor) next;
            if (kotlin.jvm.internal.Intrinsics.areEqual(vendor.getId(), id)) {
                return (Vendor) next;
            }
            if (vendor.isCustom()) {
                if (kotlin.jvm.internal.Intrinsics.areEqual(vendor.getCustomId(), id)) {
                    return (Vendor) next;
                }
            }
        }
    }

}
