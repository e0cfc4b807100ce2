package io.didomi.sdk;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.consentui.PurposeCategory;
import io.didomi.sdk.model.ConsentItem;

/**
 * A purpose the user consents to. IAB purposes are read from the master config, where name and
 * description are translation keys; custom purposes are built from the app config with their
 * texts already translated (an unknown key translates to itself). The repository keeps one
 * instance per id, so identity equality is enough for the purpose sets.
 */
public class Purpose extends ConsentItem {
    @SerializedName("id")
    private String id;

    @SerializedName("iabId")
    private String iabId;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("descriptionLegal")
    private String descriptionLegal;

    @SerializedName("optIn")
    private Boolean optIn;

    private transient PurposeCategory category;
    private transient boolean essential;
    private transient boolean consent = true;
    private transient boolean legitimateInterest;

    /**
     * Used by Gson, so that the transient fields keep their initial values.
     */
    private Purpose() {
    }

    public Purpose(String id, String iabId, String name, String description) {
        this.id = id;
        this.iabId = iabId;
        this.name = name;
        this.description = description;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getIabId() {
        return iabId;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String getDescriptionLegal() {
        return descriptionLegal != null ? descriptionLegal : description;
    }

    /**
     * The text shown as the purpose's details: the legal description.
     */
    public String getDetails() {
        return getDescriptionLegal();
    }

    @Override
    public String getKeyPrefix() {
        return "purpose";
    }

    public PurposeCategory getCategory() {
        return category;
    }

    public void setCategory(PurposeCategory category) {
        this.category = category;
    }

    public boolean isEssential() {
        return essential;
    }

    public void setEssential(boolean essential) {
        this.essential = essential;
    }

    /**
     * Whether some vendor asks consent for this purpose (always, outside IAB TCF v2).
     */
    public boolean usesConsent() {
        return consent;
    }

    public void setConsent(boolean consent) {
        this.consent = consent;
    }

    /**
     * Whether some vendor relies on legitimate interest for this purpose (IAB TCF v2 only).
     */
    public boolean usesLegitimateInterest() {
        return legitimateInterest;
    }

    public void setLegitimateInterest(boolean legitimateInterest) {
        this.legitimateInterest = legitimateInterest;
    }

    public boolean isOptIn() {
        return optIn != null && optIn;
    }

    /**
     * Special features are SpecialFeature items of the master config, never purposes.
     */
    public boolean isSpecialFeature() {
        return false;
    }

    @Override
    public String toString() {
        return "Purpose{id=" + id + "}";
    }
}
