/*
 * Gson maps each JSON node onto this class. A node carries an id, an optional purposeId, name and
 * description maps, an icon, a type string and child nodes. The getters replace missing strings
 * with an empty string and missing children with an empty list, and map the raw type string onto
 * ItemType.
 */
package io.didomi.sdk.consentui;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Model class for our custom nested purposes.
 */
public class PurposeCategory {
    public enum ItemType {
        Unknown,
        Purpose,
        Category
    }

    @SerializedName("id")
    private String id;

    @SerializedName("purposeId")
    private String purposeId;

    @SerializedName("name")
    private Map<String, String> name;

    @SerializedName("description")
    private Map<String, String> description;

    @SerializedName("icon")
    private String icon;

    @SerializedName("type")
    private String type;

    @SerializedName("children")
    Collection<PurposeCategory> children;

    public Collection<PurposeCategory> getChildren() {
        // A new empty list is returned on every call while children is absent, so adding to it
        // stores nothing on this node.
        return children != null ? children : new ArrayList<>();
    }

    /**
     * Unlike the string getters, name and description are returned as parsed and may be null.
     */
    public Map<String, String> getDescription() {
        return description;
    }

    public String getIcon() {
        if (icon == null) {
            // A null value is replaced by an empty string and stored. getId and getPurposeId
            // follow the same pattern, so repeated calls return the stored value.
            icon = "";
        }
        return icon;
    }

    public String getId() {
        if (id == null) {
            id = "";
        }
        return id;
    }

    public Map<String, String> getName() {
        return name;
    }

    public String getPurposeId() {
        if (purposeId == null) {
            purposeId = "";
        }
        return purposeId;
    }

    public ItemType getType() {
        // Only the exact lowercase strings "purpose" and "category" are recognised. Any other
        // value, including null or a different case, becomes Unknown.
        if ("purpose".equals(type)) {
            return ItemType.Purpose;
        }
        if ("category".equals(type)) {
            return ItemType.Category;
        }
        return ItemType.Unknown;
    }
}
