/*
 * Vendor implementation filled by Gson that stores all its purpose, feature and special-feature
 * lists, cookie age, non-cookie-access flag and disclosure URL itself. The list getters and
 * getUsesNonCookieAccess replace a missing value with a stored default on first read. Storage
 * disclosures are not read from JSON; they arrive later through setDeviceStorageDisclosures. That
 * call also raises the consentSet flag, which isDeviceStorageDisclosureLoaded checks. The type,
 * custom id, description and validity calls pass this vendor to VendorTcfHelper.
 */
package io.didomi.sdk.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.VendorTcfHelper;
import io.didomi.sdk.Vendor;

import java.util.ArrayList;
import java.util.List;

public class VendorTcfV2 implements Vendor {
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("iabId")
    private String iabId; // TCF equivalent ID

    @SerializedName(value = "purposes", alternate = "purposeIds")
    private List<String> purposes; // purpose IDs

    @SerializedName(value = "legIntPurposes", alternate = "legIntPurposeIds")
    private List<String> legIntPurposes; // leg int purpose IDs

    @SerializedName("flexiblePurposes")
    private List<String> flexiblePurposes;

    @SerializedName("specialPurposes")
    private List<String> specialPurposes;

    @SerializedName("features")
    private List<String> features;

    @SerializedName("specialFeatures")
    private List<String> specialFeatures;

    /**
     * Boxed, so it stays null when the key is absent rather than reading as zero seconds.
     */
    @SerializedName("cookieMaxAgeSeconds")
    private Long cookieMaxAgeSeconds;

    /**
     * Boxed, so a missing key can be told apart from false until the first read of
     * getUsesNonCookieAccess.
     */
    @SerializedName("usesNonCookieAccess")
    private Boolean usesNonCookieAccess;

    @SerializedName("deviceStorageDisclosureUrl")
    private String deviceStorageDisclosureUrl;

    @SerializedName("namespace")
    private String namespace;

    @SerializedName("namespaces")
    private VendorNamespaces namespaces;

    @SerializedName("policyUrl")
    private String policyUrl;

    /**
     * Transient, so Gson neither reads nor writes the disclosures; only the setter fills them.
     */
    private transient DeviceStorageDisclosures disclosures;
    /**
     * Set to true by setDeviceStorageDisclosures, even when the argument is null. Nothing in this
     * class resets it.
     */
    private transient boolean consentSet;

    private transient List<String> extras;

    @Override
    public DeviceStorageDisclosures getDeviceStorageDisclosures() {
        return disclosures;
    }

    @Override
    public void setDeviceStorageDisclosures(DeviceStorageDisclosures deviceStorageDisclosures) {
        // The flag is raised before the value is stored, so any call, with any argument, counts as
        // loaded afterwards.
        consentSet = true;
        disclosures = deviceStorageDisclosures;
    }

    @Override
    public List<String> getSpecialFeatureIds() {
        // The new list is stored, so a caller's additions persist. This applies to every lazily
        // created list getter below as well.
        if (specialFeatures == null) {
            specialFeatures = new ArrayList<>();
        }
        return specialFeatures;
    }

    @Override
    public void setFlexiblePurposeIds(List<String> flexiblePurposes) {
        this.flexiblePurposes = flexiblePurposes;
    }

    @Override
    public VendorNamespaces getNamespaces() {
        return namespaces;
    }

    @Override
    public boolean getUsesNonCookieAccess() {
        // The default is written back to the field, so once this has been read, serializing the
        // vendor writes false instead of omitting the key.
        if (usesNonCookieAccess == null) {
            usesNonCookieAccess = false;
        }
        return usesNonCookieAccess;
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
    public boolean isDeviceStorageDisclosureLoaded() {
        // Returns true when there is no URL, or once disclosures have been set. For example, with
        // a URL present it stays false until setDeviceStorageDisclosures is called.
        return deviceStorageDisclosureUrl == null || consentSet;
    }

    @Override
    public void setLegIntPurposeIds(List<String> legIntPurposes) {
        this.legIntPurposes = legIntPurposes;
    }

    @Override
    public boolean isIabVendor() {
        // A vendor counts as iab if its namespace is exactly "iab" or it has a non-null iab2
        // namespace id; a null namespace falls through to the second test.
        return "iab".equals(namespace) || (namespaces != null && namespaces.getIab2() != null);
    }

    @Override
    @Nullable
    public String getDeviceStorageDisclosureUrl() {
        return deviceStorageDisclosureUrl;
    }

    @Override
    public List<String> getPurposeIds() {
        if (purposes == null) {
            purposes = new ArrayList<>();
        }
        return purposes;
    }

    @Override
    public List<String> getFeatureIds() {
        if (features == null) {
            features = new ArrayList<>();
        }
        return features;
    }

    @Override
    @Nullable
    public String getIabId() {
        return iabId;
    }

    // The current id is kept as the IAB id before taking over the other vendor's identity
    @Override
    public void applyIdentityFrom(@NonNull Vendor vendor) {
        // As in VendorTcfV1, iabId must take the old id before id is replaced. Lists, name, policy
        // URL and disclosures are kept.
        iabId = id;
        id = vendor.getId();
        namespace = vendor.getNamespace();
        namespaces = vendor.getNamespaces();
    }

    @Override
    public List<String> getSpecialPurposeIds() {
        if (specialPurposes == null) {
            specialPurposes = new ArrayList<>();
        }
        return specialPurposes;
    }

    @Override
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    @Override
    public boolean isValid() {
        // Validity is computed entirely by VendorTcfHelper from this vendor's state.
        return VendorTcfHelper.isValid(this);
    }

    @Override
    public void setSpecialFeatureIds(List<String> specialFeatures) {
        this.specialFeatures = specialFeatures;
    }

    @NonNull
    @Override
    public String toString() {
        return "VendorTCFV2:{id="+id+"}";
    }

    @Override
    public void setPurposeIds(List<String> purposes) {
        this.purposes = purposes;
    }

    @Override
    public List<String> getLegIntPurposeIds() {
        if (legIntPurposes == null) {
            legIntPurposes = new ArrayList<>();
        }
        return legIntPurposes;
    }

    @Override
    public List<String> getFlexiblePurposeIds() {
        if (flexiblePurposes == null) {
            flexiblePurposes = new ArrayList<>();
        }
        return flexiblePurposes;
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
    public Long getCookieMaxAgeSeconds() {
        return cookieMaxAgeSeconds;
    }

    @Override
    public void setSpecialPurposeIds(List<String> specialPurposes) {
        this.specialPurposes = specialPurposes;
    }

    @Override
    public void setType(String type) {
        // There is no type field in this class; the value is passed to VendorTcfHelper, and
        // isCustom and getCustomId read it back through the same helper.
        VendorTcfHelper.setType(this, type);
    }

    @Override
    public boolean isCustom() {
        return VendorTcfHelper.isCustom(this);
    }

    @Override
    public String getCustomId() {
        return VendorTcfHelper.getCustomId(this);
    }

    @Override
    public String getDescription() {
        // The description comes from VendorTcfHelper, because there is no description field parsed
        // here.
        return VendorTcfHelper.getDescription(this);
    }
}
