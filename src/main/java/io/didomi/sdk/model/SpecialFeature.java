/*
 * Consent item parsed by Gson, with all five fields nullable and no setters. The "special_feature"
 * prefix makes the inherited key builders produce keys such as "special_feature_<id>_name".
 */
package io.didomi.sdk.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class SpecialFeature extends ConsentItem {
    @SerializedName("id")
    @Nullable
    private String id;

    @SerializedName("iabId")
    @Nullable
    private String iabId;

    @SerializedName("name")
    @Nullable
    private String name;

    @SerializedName("description")
    @Nullable
    private String description;

    @SerializedName("descriptionLegal")
    @Nullable
    private String descriptionLegal;

    public String getDescriptionLegal() {
        return this.descriptionLegal;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * iabId is a separate JSON field from id, so the two can differ, and either may be null when
     * its key is absent.
     */
    public String getIabId() {
        return iabId;
    }

    @NonNull
    @Override
    public String getKeyPrefix() {
        return "special_feature";
    }
}
