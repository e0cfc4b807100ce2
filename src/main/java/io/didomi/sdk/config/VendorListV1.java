/*
 * Gson target for the TCF v1 vendor list, where vendors and features arrive as JSON arrays read
 * into sets. The IabVendorList view needs id-keyed maps, so ConfigLoader has VendorListProcessor
 * build the transient maps from those sets right after parsing; Gson neither reads nor writes
 * transient fields. The map getters create an empty map when none exists, so callers never get
 * null. The max vendor id and parsed date are filled in later by processVendorList. Special
 * purposes and the TCF policy version have no v1 data and come from VendorListDefaultsKt as an
 * empty map and 0.
 */
package io.didomi.sdk.config;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.Vendor;
import io.didomi.sdk.model.VendorFeature;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * Hold the information about the IAB vendor list for IAB TCF v1
 */
public class VendorListV1 implements IabVendorList {
    @SerializedName("vendorListVersion")
    private int vendorListVersion;

    @SerializedName("lastUpdated")
    private String lastUpdated;

    private Date lastUpdatedDate;

    @SerializedName("vendors")
    private Set<Vendor> vendors;

    @SerializedName("features")
    private Set<VendorFeature> features;

    // Used to index the vendors by their ID
    protected transient HashMap<String, Vendor> vendorsMap;
    protected transient HashMap<String, VendorFeature> featuresMap;

    // Max vendor ID
    private int maxVendorId = 0;

    /**
     * The list of vendors indexed by their ID
     */
    public HashMap<String, Vendor> getVendors() {
        if (vendorsMap == null) {
            vendorsMap = new HashMap<>();
        }
        return vendorsMap;
    }

    public void setMaxVendorId(int maxVendorId) {
        this.maxVendorId = maxVendorId;
    }

    public int getMaxVendorId() {
        return this.maxVendorId;
    }

    /**
     * The list of features indexed by their ID
     */
    public HashMap<String, VendorFeature> getFeatures() {
        if (featuresMap == null) {
            featuresMap = new HashMap<>();
        }
        return featuresMap;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public int getVersion() {
        return vendorListVersion;
    }

    public Set<VendorFeature> getFeatures2() {
        return features;
    }

    public Set<Vendor> getVendors2() {
        return vendors;
    }

    @Override
    public HashMap getSpecialPurposes() {
        return VendorListDefaultsKt.createEmptyHashMap(this);
    }

    @Override
    public int getTcfPolicyVersion() {
        return VendorListDefaultsKt.getDefaultVersion(this);
    }
}
