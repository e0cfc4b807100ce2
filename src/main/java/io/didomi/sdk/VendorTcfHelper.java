package io.didomi.sdk;

import io.didomi.sdk.model.DeviceStorageDisclosures;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers for the Vendor members a vendor model keeps no data for: no disclosures to load, no
 * features, special features, special or flexible purposes, no storage details, no description.
 */
public final class VendorTcfHelper {
    private VendorTcfHelper() {
    }

    public static DeviceStorageDisclosures getDeviceStorageDisclosures(Vendor vendor) {
        return null;
    }

    public static void setDeviceStorageDisclosures(Vendor vendor, DeviceStorageDisclosures deviceStorageDisclosures) {
    }

    public static List<String> getSpecialFeatureIds(Vendor vendor) {
        return new ArrayList<>();
    }

    public static void setSpecialFeatureIds(Vendor vendor, List<String> specialFeatureIds) {
    }

    public static List<String> getFlexiblePurposeIds(Vendor vendor) {
        return new ArrayList<>();
    }

    public static void setFlexiblePurposeIds(Vendor vendor, List<String> flexiblePurposeIds) {
    }

    public static List<String> getSpecialPurposeIds(Vendor vendor) {
        return new ArrayList<>();
    }

    public static void setSpecialPurposeIds(Vendor vendor, List<String> specialPurposeIds) {
    }

    public static List<String> getFeatureIds(Vendor vendor) {
        return new ArrayList<>();
    }

    public static boolean getUsesNonCookieAccess(Vendor vendor) {
        return false;
    }

    /**
     * Nothing to load, so the disclosures count as loaded.
     */
    public static boolean isDeviceStorageDisclosureLoaded(Vendor vendor) {
        return true;
    }

    public static String getDeviceStorageDisclosureUrl(Vendor vendor) {
        return null;
    }

    public static Long getCookieMaxAgeSeconds(Vendor vendor) {
        return null;
    }

    /**
     * A vendor needs an id and a name to be shown.
     */
    public static boolean isValid(Vendor vendor) {
        return vendor.getId() != null && vendor.getName() != null;
    }

    /**
     * Vendors of the IAB list are never custom vendors.
     */
    public static void setType(Vendor vendor, String type) {
    }

    public static boolean isCustom(Vendor vendor) {
        return false;
    }

    public static String getCustomId(Vendor vendor) {
        return null;
    }

    public static String getDescription(Vendor vendor) {
        return "";
    }
}
