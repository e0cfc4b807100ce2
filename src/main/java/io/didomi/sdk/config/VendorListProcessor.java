package io.didomi.sdk.config;

import io.didomi.sdk.Log;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.model.VendorFeature;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for mapping vendor purposes, features, and special purposes.
 */
public class VendorListProcessor {
    /**
     * V1 JSON lists vendors and features as arrays. This rebuilds the ID-keyed maps that
     * getVendors and getFeatures read.
     */
    protected void restoreMaps(VendorListV1 vendorList) {
        Map<String, Vendor> vendorsMap = toMapById(vendorList.getVendors2());
        Map<String, VendorFeature> featuresMap = toMapById(vendorList.getFeatures2());
        vendorList.vendorsMap = (HashMap<String, Vendor>) vendorsMap;
        vendorList.featuresMap = (HashMap<String, VendorFeature>) featuresMap;
    }

    public void processVendorList(DidomiMasterConfig masterConfig, VendorIdMapper vendorIdMapper, IabVendorList iabVendorList, boolean isIabV2Enabled) {
        // Set the namespace and purpose names of each vendor and compute the max vendor ID
        if (iabVendorList.getVendors() != null) {
            // Reset before the scan, so reprocessing a list does not keep an old maximum.
            iabVendorList.setMaxVendorId(0);
            for (Vendor v : iabVendorList.getVendors().values()) {
                v.setNamespace("iab");

                // We map the purposes ID to their names based on the master config
                v.setPurposeIds(vendorIdMapper.mapIdsToNames(masterConfig, v.getPurposeIds()));
                v.setLegIntPurposeIds(vendorIdMapper.mapIdsToNames(masterConfig, v.getLegIntPurposeIds()));
                if (isIabV2Enabled) {
                    v.setSpecialPurposeIds(vendorIdMapper.mapIdsToNames(masterConfig, v.getSpecialPurposeIds()));
                }

                // Vendor IDs must be numeric; a non-numeric ID throws NumberFormatException. For
                // IDs "3", "12" and "7" the max is 12.
                int vId = Integer.parseInt(v.getId());
                if (vId > iabVendorList.getMaxVendorId()) {
                    iabVendorList.setMaxVendorId(vId);
                }
            }
        }
        // Missing or empty dates are skipped. A date that fails to parse is only logged, and
        // lastUpdatedDate stays unset.
        if (!(iabVendorList.getLastUpdated() == null || iabVendorList.getLastUpdated().length() <= 0)) {
            // The trailing Z is matched as a literal character.
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            try {
                Date parse = date.parse(iabVendorList.getLastUpdated());
                iabVendorList.setLastUpdatedDate(parse);
            } catch (ParseException e) {
                Log.e("Error parsing date: " + iabVendorList.getLastUpdated(), e);
            }
        }
    }

    /**
     * Convert a collection to a map keyed by the id of each item
     * @param c The collection to convert
     * @param <T> The type of the collection
     * @return The map indexed by the id of each item
     */
    public <T> Map<String, T> toMapById(Collection<T> c) {
        Map<String, T> map = new HashMap<>();
        for (T item : c) {
            // A vendor's id comes from getId(); a feature's string form is its id. When two items
            // share an id, the later one replaces the earlier.
            map.put(item instanceof Vendor ? ((Vendor) item).getId() : item.toString(), item);
        }
        return map;
    }
}
