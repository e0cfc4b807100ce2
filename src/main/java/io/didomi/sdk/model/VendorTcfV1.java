/*
 * Vendor implementation filled by Gson that stores its own id, name, purpose and
 * legitimate-interest lists, namespace data, iabId and policy URL. Features, special purposes,
 * flexible purposes, storage disclosures, cookie age, description and validity are not stored
 * here; those calls pass this vendor to VendorTcfHelper. The list getters create and store an
 * empty list on first use, so callers can add to the returned list and the change persists.
 * applyIdentityFrom moves the current id into iabId and takes id and namespaces from another
 * vendor.
 */
package io.didomi.sdk.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.VendorTcfHelper;
import io.didomi.sdk.Vendor;

import java.util.ArrayList;
import java.util.List;

public class VendorTcfV1 implements Vendor {
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * The alternate name lets Gson read either "purposes" or "purposeIds"; serialization writes
     * "purposes".
     */
    @SerializedName(value = "purposes", alternate = "purposeIds")
    private List<String> purposes;

    @SerializedName(value = "legIntPurposes", alternate = "legIntPurposeIds")
    private List<String> legIntPurposes;

    @SerializedName("namespace")
    private String namespace;

    @SerializedName("namespaces")
    private VendorNamespaces namespaces;

    @SerializedName("iabId")
    private String iabId; // IAB equivalent ID

    @SerializedName("policyUrl")
    private String policyUrl;

    /**
     * Transient fields are skipped by Gson in both directions; this one starts null and is created
     * on the first getExtras call.
     */
    private transient List<String> extras;

    /**
     * "custom" once the app config has prepared this vendor as one of its custom vendors.
     */
    private transient String type;

    @Override
    public VendorNamespaces getNamespaces() {
        return namespaces;
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return policyUrl;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public void setLegIntPurposeIds(List<String> legIntPurposes) {
        this.legIntPurposes = legIntPurposes;
    }

    @Override
    public boolean isIabVendor() {
        // The constant comes first in "iab".equals so a null namespace gives false instead of
        // throwing.
        return "iab".equals(namespace) || (namespaces != null && namespaces.getIab2() != null);
    }

    @Override
    public List<String> getPurposeIds() {
        // The new list is stored, so a caller's additions persist. Setting the ids to null brings
        // back a fresh empty list on the next call.
        if (purposes == null) {
            purposes = new ArrayList<>();
        }
        return purposes;
    }

    @Override
    @Nullable
    public String getIabId() {
        return iabId;
    }

    // The current id is kept as the IAB id before taking over the other vendor's identity
    @Override
    public void applyIdentityFrom(@NonNull Vendor vendor) {
        // The order matters: iabId must be read from id before id is overwritten. For example, own
        // id "755" with another vendor's id "vendor-a" ends with iabId "755" and id "vendor-a".
        // Name, purposes and policyUrl stay unchanged.
        iabId = id;
        id = vendor.getId();
        namespace = vendor.getNamespace();
        namespaces = vendor.getNamespaces();
    }

    @Override
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    @NonNull
    @Override
    public String toString() {
        return "VendorTCFV1:{id="+id+"}";
    }

    @Override
    public void setPurposeIds(List<String> purposes) {
        this.purposes = purposes;
    }

    @Override
    public List<String> getLegIntPurposeIds() {
        // Same lazy creation as getPurposeIds, so this never returns null.
        if (legIntPurposes == null) {
            legIntPurposes = new ArrayList<>();
        }
        return legIntPurposes;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public List<String> getExtras() {
        if (extras == null) {
            extras = new ArrayList<>();
        }
        return extras;
    }

    @Override
    public DeviceStorageDisclosures getDeviceStorageDisclosures() {
        // No disclosure field exists in this class; the result is whatever VendorTcfHelper returns
        // for this vendor.
        return VendorTcfHelper.getDeviceStorageDisclosures(this);
    }

    @Override
    public void setDeviceStorageDisclosures(DeviceStorageDisclosures deviceStorageDisclosures) {
        VendorTcfHelper.setDeviceStorageDisclosures(this, deviceStorageDisclosures);
    }

    /**
     * These delegating methods use raw List types, so element types are not checked at compile
     * time.
     */
    @Override
    public List getSpecialFeatureIds() {
        return VendorTcfHelper.getSpecialFeatureIds(this);
    }

    @Override
    public void setFlexiblePurposeIds(List list) {
        VendorTcfHelper.setFlexiblePurposeIds(this, list);
    }

    @Override
    public boolean getUsesNonCookieAccess() {
        return VendorTcfHelper.getUsesNonCookieAccess(this);
    }

    @Override
    public boolean isDeviceStorageDisclosureLoaded() {
        return VendorTcfHelper.isDeviceStorageDisclosureLoaded(this);
    }

    @Nullable
    @Override
    public String getDeviceStorageDisclosureUrl() {
        return VendorTcfHelper.getDeviceStorageDisclosureUrl(this);
    }

    @Override
    public List getFeatureIds() {
        return VendorTcfHelper.getFeatureIds(this);
    }

    @Override
    public List getSpecialPurposeIds() {
        return VendorTcfHelper.getSpecialPurposeIds(this);
    }

    @Override
    public boolean isValid() {
        return VendorTcfHelper.isValid(this);
    }

    @Override
    public void setSpecialFeatureIds(List list) {
        VendorTcfHelper.setSpecialFeatureIds(this, list);
    }

    @Override
    public List getFlexiblePurposeIds() {
        return VendorTcfHelper.getFlexiblePurposeIds(this);
    }

    @Nullable
    @Override
    public Long getCookieMaxAgeSeconds() {
        return VendorTcfHelper.getCookieMaxAgeSeconds(this);
    }

    @Override
    public void setSpecialPurposeIds(List<String> specialPurposeIds) {
        VendorTcfHelper.setSpecialPurposeIds(this, specialPurposeIds);
    }

    /**
     * Stored only in memory, because the field is transient and not read from JSON.
     */
    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean isCustom() {
        // Only the exact string "custom" matches; a null or differently cased type gives false.
        return "custom".equals(type);
    }

    /**
     * The config id of a custom vendor: the id without the "c:" prefix added by the config.
     */
    @Override
    public String getCustomId() {
        // For example, "c:acme" becomes "acme", "acme" is returned as is, and a null id returns
        // null.
        return id != null && id.startsWith("c:") ? id.substring(2) : id;
    }

    @Override
    public String getDescription() {
        return VendorTcfHelper.getDescription(this);
    }
}
