/*
 * Consent item parsed by Gson, with nullable fields and no setters. The "feature" prefix yields
 * keys such as "feature_<id>_name".
 */
package io.didomi.sdk.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class VendorFeature extends ConsentItem {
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
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Prints only the id, so a list of features prints as a list of ids.
     */
    @Override
    @NonNull
    public String toString() {
        return id;
    }

    @NonNull
    @Override
    public String getKeyPrefix() {
        return "feature";
    }
}
