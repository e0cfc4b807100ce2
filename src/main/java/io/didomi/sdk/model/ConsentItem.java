/*
 * Base for consent items that builds lookup keys from a subclass prefix and the item id. For
 * example, prefix "feature" with id "1" gives "feature_1_name", "feature_1_description" and
 * "feature_1_description_legal".
 */
package io.didomi.sdk.model;

public abstract class ConsentItem {
    public abstract String getDescriptionLegal();
    public abstract String getId();
    public abstract String getKeyPrefix();
    public abstract String getName();

    public String getDescriptionKey() {
        return getKeyPrefix() + "_" + getId() + "_description";
    }

    public String getLegalDescriptionKey() {
        return getKeyPrefix() + "_" + getId() + "_description_legal";
    }

    public String getNameKey() {
        return getKeyPrefix() + "_" + getId() + "_name";
    }
}
