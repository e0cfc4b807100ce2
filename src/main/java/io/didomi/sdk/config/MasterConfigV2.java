/*
 * Gson target for the TCF v2 master config, shaped like the v1 class plus special features.
 * Purposes come from the purposesV2 JSON key, so getPurposes feeds the v2 purpose list to
 * VendorIdMapper for ID-to-name mapping. Every field starts as an empty list or default Languages,
 * which a key missing from the JSON leaves in place. ConfigLoader picks this class only when IAB
 * TCF v2 is enabled.
 */
package io.didomi.sdk.config;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.Purpose;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.model.SpecialFeature;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Hold the information about the SDK master config for IAB TCF v2
 */
public class MasterConfigV2 implements DidomiMasterConfig {
    @SerializedName("vendors")
    Collection<Vendor> vendors = new ArrayList<>();

    @SerializedName("purposesV2")
    Collection<Purpose> purposesV2 = new ArrayList<>();

    @SerializedName("specialFeatures")
    Collection<SpecialFeature> specialFeatures = new ArrayList<>();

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
    public Collection<SpecialFeature> getSpecialFeatures() {
        return specialFeatures;
    }

    @Override
    public Languages getLanguages() {
        return languages;
    }

    @Override
    public Collection<Purpose> getPurposes() {
        return purposesV2;
    }
}
