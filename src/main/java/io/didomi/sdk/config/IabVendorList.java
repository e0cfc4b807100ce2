/*
 * Common view over the parsed v1 and v2 vendor lists, with id-keyed maps, a max vendor id and a
 * last-updated date that VendorListProcessor computes after parsing.
 */
package io.didomi.sdk.config;

import io.didomi.sdk.Vendor;
import io.didomi.sdk.model.SpecialPurpose;
import io.didomi.sdk.model.VendorFeature;

import java.util.Date;
import java.util.HashMap;

/**
 * Hold the information about the IAB vendor list
 */
public interface IabVendorList {
    HashMap<String, Vendor> getVendors();
    HashMap<String, SpecialPurpose> getSpecialPurposes();
    void setMaxVendorId(int maxVendorId);
    int getMaxVendorId();
    HashMap<String, VendorFeature> getFeatures();
    void setLastUpdatedDate(Date lastUpdatedDate);
    int getTcfPolicyVersion();
    String getLastUpdated();
    int getVersion();

}
