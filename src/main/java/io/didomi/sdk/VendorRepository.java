/*
 * Builds, caches and hands out the vendor and purpose collections that the consent screens and
 * consent logic read. Both maps are built lazily: getVendors runs initVendors on first use, and
 * getPurposes runs initPurposes. initPurposes itself calls getVendors, so the vendors always exist
 * before purposes are derived from their purpose ids. Each public getter returns a new
 * LinkedHashSet in insertion order. The per-vendor helpers resolve a vendor's purpose, feature and
 * special purpose ids against the cached purposes or the IAB vendor list, and skip ids that have
 * no match.
 */
package io.didomi.sdk;

import io.didomi.sdk.config.ConfigLoader;
import io.didomi.sdk.config.DidomiConfig;
import io.didomi.sdk.config.DidomiMasterConfig;
import io.didomi.sdk.config.IabVendorList;
import io.didomi.sdk.model.ConsentItem;
import io.didomi.sdk.model.SpecialPurpose;
import io.didomi.sdk.model.VendorFeature;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The vendors and purposes the user is asked about, built from the loaded configuration: the IAB
 * vendors of the vendor list while IAB is enabled (all or the included ones, less the excluded
 * ones), the Didomi vendors of the master config named by the app config, and the app's custom
 * vendors; the purposes are the app's custom purposes and the master config purposes those
 * vendors use. One instance per vendor and per purpose id.
 */
public class VendorRepository {
    private final ConfigLoader configLoader;
    private final LanguagesHelper languagesHelper;
    /**
     * Null until the first init, and keyed by vendor id in insertion order. Purposes are derived
     * from the vendors present when initPurposes runs, so running initVendors again leaves the
     * purposes unchanged until initPurposes runs too.
     */
    private Map<String, Vendor> vendors;
    private Map<String, Purpose> purposes;

    public VendorRepository(ConfigLoader configLoader, LanguagesHelper languagesHelper) {
        this.configLoader = configLoader;
        this.languagesHelper = languagesHelper;
    }

    /**
     * Reads the loader's cached config on every call, so each init relies on the configuration
     * already being loaded.
     */
    private DidomiConfig getConfig() {
        return configLoader.getCachedConfig();
    }

    public void initVendors() {
        DidomiConfig.AppConfig.VendorsConfig vendorsConfig = getConfig().getApp().getVendors();
        Map<String, Vendor> all = new LinkedHashMap<>();
        DidomiConfig.AppConfig.VendorsConfig.IabConfig iab = vendorsConfig.getIab();
        IabVendorList vendorList = configLoader.getVendorList();
        // Without a loaded vendor list no IAB vendor is added, even when IAB is enabled. Exclusion
        // beats both the all flag and the include list: with all set and "8" in exclude, vendor
        // "8" is dropped.
        if (iab.isEnabled() && vendorList != null) {
            for (Vendor vendor : vendorList.getVendors().values()) {
                if ((iab.isAll() || iab.getInclude().contains(vendor.getId())) && !iab.getExclude().contains(vendor.getId())) {
                    all.put(vendor.getId(), vendor);
                }
            }
        }
        // Sources are added in the order IAB, master config, custom. A later put with an existing
        // id replaces the vendor, but LinkedHashMap keeps the key at its first position, so a
        // custom vendor reusing id "5" takes the place where IAB vendor "5" was.
        DidomiMasterConfig masterConfig = configLoader.getMasterConfig();
        if (masterConfig != null) {
            for (Vendor vendor : masterConfig.getVendors()) {
                if (vendorsConfig.getDidomiIds().contains(vendor.getId())) {
                    all.put(vendor.getId(), vendor);
                }
            }
        }
        for (Vendor vendor : vendorsConfig.getCustomVendors()) {
            all.put(vendor.getId(), vendor);
        }
        vendors = all;
    }

    public void initPurposes() {
        Map<String, Purpose> all = new LinkedHashMap<>();
        Set<String> usedIds = new HashSet<>();
        Set<String> consentIds = new HashSet<>();
        Set<String> legIntIds = new HashSet<>();
        // Calling getVendors here also builds the vendors if they are still null. A purpose id
        // named by several vendors lands only once in each set.
        for (Vendor vendor : getVendors()) {
            consentIds.addAll(vendor.getPurposeIds());
            legIntIds.addAll(vendor.getLegIntPurposeIds());
        }
        usedIds.addAll(consentIds);
        usedIds.addAll(legIntIds);
        // A master config purpose is kept only when at least one vendor names it, for consent or
        // for legitimate interest. The custom purposes below are added whether or not any vendor
        // names them.
        DidomiMasterConfig masterConfig = configLoader.getMasterConfig();
        if (masterConfig != null) {
            for (Purpose purpose : masterConfig.getPurposes()) {
                if (usedIds.contains(purpose.getId())) {
                    all.put(purpose.getId(), purpose);
                }
            }
        }
        DidomiConfig.AppConfig app = getConfig().getApp();
        for (CustomPurpose customPurpose : app.getCustomPurposes()) {
            // One instance per id: the stored choices hold the purposes made before.
            Purpose known = purposes != null ? purposes.get(customPurpose.getId()) : null;
            all.put(customPurpose.getId(), known != null ? known : new Purpose(customPurpose.getId(), null,
                    languagesHelper.translate(customPurpose.getName()), languagesHelper.translate(customPurpose.getDescription())));
        }
        boolean iabV2 = configLoader.isIabV2Enabled();
        List<String> essentialIds = app.getEssentialPurposes();
        // The flags are recomputed on each init and stored on the Purpose objects themselves.
        // Under IAB TCF v2, a purpose "2" named only for legitimate interest gets consent false
        // and legitimate interest true; one named in both lists gets both; a custom purpose named
        // by no vendor gets consent true and legitimate interest false.
        for (Purpose purpose : all.values()) {
            purpose.setEssential(essentialIds.contains(purpose.getId()));
            // Outside IAB TCF v2 every purpose is a consent purpose.
            purpose.setConsent(!iabV2 || consentIds.contains(purpose.getId()) || !legIntIds.contains(purpose.getId()));
            purpose.setLegitimateInterest(iabV2 && legIntIds.contains(purpose.getId()));
        }
        purposes = all;
    }

    public Set<Vendor> getVendors() {
        if (vendors == null) {
            initVendors();
        }
        // Returns a new set on every call, so a caller that changes it leaves the cached map
        // untouched.
        return new LinkedHashSet<>(vendors.values());
    }

    public Vendor getVendor(String id) {
        // Called only so the map is built on first use; the returned copy is discarded.
        getVendors();
        return vendors.get(id);
    }

    public Set<Vendor> getIabVendors() {
        Set<Vendor> iabVendors = new LinkedHashSet<>();
        for (Vendor vendor : getVendors()) {
            if (vendor.isIabVendor()) {
                iabVendors.add(vendor);
            }
        }
        return iabVendors;
    }

    /**
     * A vendor counts when it names at least one legitimate interest purpose id, whether or not
     * that id matched a known purpose.
     */
    public Set<Vendor> getLegitimateInterestVendors() {
        Set<Vendor> legIntVendors = new LinkedHashSet<>();
        for (Vendor vendor : getVendors()) {
            if (!vendor.getLegIntPurposeIds().isEmpty()) {
                legIntVendors.add(vendor);
            }
        }
        return legIntVendors;
    }

    public Set<Purpose> getPurposes() {
        if (purposes == null) {
            initPurposes();
        }
        return new LinkedHashSet<>(purposes.values());
    }

    public Purpose getPurpose(String id) {
        // Called for the same lazy build as in getVendor; the returned copy is discarded.
        getPurposes();
        return purposes.get(id);
    }

    /**
     * Relies on the flags set by initPurposes, so under TCF v2 a purpose used only for legitimate
     * interest is left out.
     */
    public Set<Purpose> getConsentPurposes() {
        Set<Purpose> consentPurposes = new LinkedHashSet<>();
        for (Purpose purpose : getPurposes()) {
            if (purpose.usesConsent()) {
                consentPurposes.add(purpose);
            }
        }
        return consentPurposes;
    }

    public Set<Purpose> getLegitimateInterestPurposes() {
        Set<Purpose> legIntPurposes = new LinkedHashSet<>();
        for (Purpose purpose : getPurposes()) {
            if (purpose.usesLegitimateInterest()) {
                legIntPurposes.add(purpose);
            }
        }
        return legIntPurposes;
    }

    /**
     * The consent and legitimate interest purposes of the vendor.
     */
    public Set<ConsentItem> getConsentItems(Vendor vendor) {
        // Consent purposes come first. A purpose found in both lists stays once, at its consent
        // position. Ids with no known purpose are skipped, so the set can be smaller than the two
        // lists combined.
        Set<ConsentItem> items = new LinkedHashSet<>();
        for (String id : vendor.getPurposeIds()) {
            addPurpose(items, id);
        }
        for (String id : vendor.getLegIntPurposeIds()) {
            addPurpose(items, id);
        }
        return items;
    }

    /**
     * getPurpose builds the purposes on first use. A null result for an unknown id is dropped
     * rather than added.
     */
    private void addPurpose(Set<? super Purpose> items, String id) {
        Purpose purpose = getPurpose(id);
        if (purpose != null) {
            items.add(purpose);
        }
    }

    public Set<Purpose> getEssentialPurposes(Vendor vendor) {
        Set<Purpose> essential = new LinkedHashSet<>();
        for (ConsentItem item : getConsentItems(vendor)) {
            // The cast holds because getConsentItems only ever adds Purpose objects, through
            // addPurpose.
            if (((Purpose) item).isEssential()) {
                essential.add((Purpose) item);
            }
        }
        return essential;
    }

    /**
     * The IAB features the vendor uses: data processing the user is informed of.
     */
    public Set<VendorFeature> getFeatures(Vendor vendor) {
        Set<VendorFeature> features = new LinkedHashSet<>();
        // With no vendor list the result is empty, and feature ids that the list does not define
        // are skipped.
        IabVendorList vendorList = configLoader.getVendorList();
        if (vendorList != null) {
            for (String id : vendor.getFeatureIds()) {
                VendorFeature feature = vendorList.getFeatures().get(id);
                if (feature != null) {
                    features.add(feature);
                }
            }
        }
        return features;
    }

    /**
     * The IAB special purposes the vendor uses: data processing that needs no consent.
     */
    public Set<ConsentItem> getRequiredAdditionalDataProcessing(Vendor vendor) {
        Set<ConsentItem> items = new LinkedHashSet<>();
        // Same lookup as getFeatures, but against the vendor list's special purposes.
        IabVendorList vendorList = configLoader.getVendorList();
        if (vendorList != null) {
            for (String id : vendor.getSpecialPurposeIds()) {
                SpecialPurpose specialPurpose = vendorList.getSpecialPurposes().get(id);
                if (specialPurpose != null) {
                    items.add(specialPurpose);
                }
            }
        }
        return items;
    }

    public Set<ConsentItem> getRequiredAdditionalDataProcessing() {
        Set<ConsentItem> items = new LinkedHashSet<>();
        // A union over all vendors in vendor order; the set drops repeated items.
        for (Vendor vendor : getVendors()) {
            items.addAll(getRequiredAdditionalDataProcessing(vendor));
        }
        return items;
    }

    /**
     * The features and special purposes of the vendor.
     */
    public Set<ConsentItem> getAdditionalDataProcessing(Vendor vendor) {
        // Features come first, then special purposes, each in the order of the vendor's ids.
        Set<ConsentItem> items = new LinkedHashSet<>(getFeatures(vendor));
        items.addAll(getRequiredAdditionalDataProcessing(vendor));
        return items;
    }

    public Set<ConsentItem> getAdditionalDataProcessing() {
        Set<ConsentItem> items = new LinkedHashSet<>();
        for (Vendor vendor : getVendors()) {
            items.addAll(getAdditionalDataProcessing(vendor));
        }
        return items;
    }
}
