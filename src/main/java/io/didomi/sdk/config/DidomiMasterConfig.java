/*
 * Describes the bundled master config that both TCF versions expose: vendors, purposes, special
 * features, GDPR country codes and language settings. Languages fills its fields lazily, giving an
 * empty available set and "en" as the default when the JSON omits them. The two maps are interface
 * fields, hence static and shared by every implementation; VendorIdMapper fills them from the
 * purposes only while the id map is empty.
 */
package io.didomi.sdk.config;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.Purpose;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.model.SpecialFeature;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public interface DidomiMasterConfig {

    class Languages {
        @SerializedName("available")
        private Set<String> available;

        @SerializedName("default")
        private String defaultLanguage;

        public Set<String> getAvailable() {
            if (available == null) {
                available = new HashSet<>();
            }
            return available;
        }

        public String getDefaultLanguage() {
            if (defaultLanguage == null) {
                defaultLanguage = "en";
            }
            return defaultLanguage;
        }
    }

    Map<String, String> idToNameMap = new HashMap<>();

    Map<String, String> nameToIdMap = new HashMap<>();

    Collection<Vendor> getVendors();

    Collection<String> getGdprCountryCodes();

    Collection<SpecialFeature> getSpecialFeatures();

    DidomiMasterConfig.Languages getLanguages();

    Collection<Purpose> getPurposes();
}
