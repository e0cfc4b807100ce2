/*
 * Gson target for the TCF v2 vendor list, whose vendors, features and special purposes arrive as
 * JSON objects keyed by id and go straight into maps, so no rebuilding step follows parsing. Each
 * map getter substitutes an empty map when its key was absent. processVendorList later resets
 * maxVendorId to 0 and raises it to the largest numeric vendor id, so ids 8, 25 and 3 give 25. It
 * also parses lastUpdated into lastUpdatedDate, and a string in another format is logged and
 * leaves the date unset.
 */
package io.didomi.sdk.config;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.Vendor;
import io.didomi.sdk.model.SpecialPurpose;
import io.didomi.sdk.model.VendorFeature;

import java.util.Date;
import java.util.HashMap;

/**
 * Hold the information about the IAB vendor list
 */
public class VendorListV2 implements IabVendorList {
    @SerializedName("vendorListVersion")
    private int vendorListVersion;

    @SerializedName("lastUpdated")
    private String lastUpdated;

    private Date lastUpdatedDate;

    @SerializedName("vendors")
    private HashMap<String, Vendor> vendorsMap;

    @SerializedName("features")
    private HashMap<String, VendorFeature> featuresMap;

    @SerializedName("specialPurposes")
    private HashMap<String, SpecialPurpose> specialPurposesMap;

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

    /**
     * The list of special purposes indexed by their ID
     */
    public HashMap<String, SpecialPurpose> getSpecialPurposes() {
        if (specialPurposesMap == null) {
            specialPurposesMap = new HashMap<>();
        }
        return specialPurposesMap;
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

    @Override
    public int getTcfPolicyVersion() {
        // Fixed at 2 for this class; no JSON field is read for it.
        return 2;
    }
}
