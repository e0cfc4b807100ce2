/*
 * Consent item parsed by Gson, with nullable fields and no setters. The "special_purpose" prefix
 * yields keys such as "special_purpose_<id>_description". Unlike SpecialFeature, it exposes no
 * description or iabId getter.
 */
package io.didomi.sdk.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class SpecialPurpose extends ConsentItem {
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

    @NonNull
    @Override
    public String getKeyPrefix() {
        // Changing this prefix changes every key built by ConsentItem for special purposes.
        return "special_purpose";
    }
}
