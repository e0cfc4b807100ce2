package io.didomi.sdk;

import io.didomi.sdk.model.DeviceStorageDisclosures;
import io.didomi.sdk.model.VendorNamespaces;

import java.util.List;

/**
 * A vendor (partner) that processes data for purposes. IAB vendors come from the vendor list
 * (VendorTcfV1 / VendorTcfV2), custom vendors from the app config (read as VendorTcfV1). Members a
 * model keeps no data for are answered by VendorTcfHelper.
 */
public interface Vendor {
    String getId();

    void setId(String id);

    String getName();

    String getNamespace();

    void setNamespace(String namespace);

    VendorNamespaces getNamespaces();

    String getPrivacyPolicyUrl();

    String getIabId();

    void applyIdentityFrom(Vendor vendor);

    boolean isIabVendor();

    List<String> getPurposeIds();

    void setPurposeIds(List<String> purposeIds);

    List<String> getLegIntPurposeIds();

    void setLegIntPurposeIds(List<String> legIntPurposeIds);

    List<String> getFlexiblePurposeIds();

    void setFlexiblePurposeIds(List<String> flexiblePurposeIds);

    List<String> getSpecialPurposeIds();

    void setSpecialPurposeIds(List<String> specialPurposeIds);

    List<String> getSpecialFeatureIds();

    void setSpecialFeatureIds(List<String> specialFeatureIds);

    List<String> getFeatureIds();

    DeviceStorageDisclosures getDeviceStorageDisclosures();

    void setDeviceStorageDisclosures(DeviceStorageDisclosures deviceStorageDisclosures);

    boolean isDeviceStorageDisclosureLoaded();

    String getDeviceStorageDisclosureUrl();

    boolean getUsesNonCookieAccess();

    Long getCookieMaxAgeSeconds();

    boolean isValid();

    List<String> getExtras();

    /**
     * "custom" for the vendors declared in the app config.
     */
    void setType(String type);

    boolean isCustom();

    /**
     * The id a custom vendor has in the app config, without the "c:" prefix the config adds.
     */
    String getCustomId();

    String getDescription();
}
