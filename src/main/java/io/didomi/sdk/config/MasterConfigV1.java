/*
 * Gson target for the TCF v1 master config: vendors, purposes, GDPR country codes and languages,
 * each initialized so that a key missing from the JSON leaves an empty list or default Languages.
 * Vendors are built as VendorTcfV1 through the adapter ConfigLoader registers. v1 has no special
 * features, so that getter returns a new empty list on each call.
 */
package io.didomi.sdk.config;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.Purpose;
import io.didomi.sdk.Vendor;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Hold the information about the SDK master config for IAB TCF v1
 */
public class MasterConfigV1 implements DidomiMasterConfig {
    @SerializedName("vendors")
    Collection<Vendor> vendors = new ArrayList<>();

    @SerializedName("purposes")
    Collection<Purpose> purposes = new ArrayList<>();

    @SerializedName("gdprCountryCodes")
    public Collection<String> gdprCountryCodes = new ArrayList<>();

    @SerializedName("languages")
    public Languages languages = new Languages();

    @Override
    public Collection<Vendor> getVendors() {
        return vendors;
    }

    @Override
    public Collection<String> getGdprCountryCodes() {
        return gdprCountryCodes;
    }

    @Override
    public Languages getLanguages() {
        return languages;
    }

    @Override
    public Collection<Purpose> getPurposes() {
        return purposes;
    }

    @Override
    public Collection getSpecialFeatures() {
        return ConfigHelpersKt.createEmptyCollection(this);
    }
}
