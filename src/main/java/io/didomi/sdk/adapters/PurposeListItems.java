/*
 * Immutable value type for one row of the purposes list, compared by content, so two rows built
 * separately from the same data are equal.
 */
package io.didomi.sdk.adapters;

import java.util.Objects;

/**
 * Rows of the purposes list: a purpose or a category of purposes, with its consent state (0
 * refused, 1 not chosen or mixed, 2 accepted).
 */
public final class PurposeListItems {
    /**
     * The private constructor means the class only holds the nested types and is never
     * instantiated.
     */
    private PurposeListItems() {
    }

    public enum ItemType {
        Purpose,
        Category
    }

    /**
     * All fields are final and set once in the constructor, so a row never changes after it is
     * built; a new consent state needs a new ListItem.
     */
    public static final class ListItem {
        private final String id;
        private final String icon;
        private final String title;
        private final int state;
        private final ItemType type;
        private final boolean isEssential;

        public ListItem(String id, String icon, String title, int state, ItemType type, boolean isEssential) {
            this.id = id;
            this.icon = icon;
            this.title = title;
            this.state = state;
            this.type = type;
            this.isEssential = isEssential;
        }

        public String getId() {
            return id;
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public int getState() {
            return state;
        }

        public ItemType getType() {
            return type;
        }

        public boolean isEssential() {
            return isEssential;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ListItem)) {
                return false;
            }
            ListItem other = (ListItem) o;
            // Every field is compared, so rows with the same id but states 1 and 2 are unequal.
            // Objects.equals lets id, icon and title be null.
            return state == other.state && isEssential == other.isEssential && type == other.type
                    && Objects.equals(id, other.id) && Objects.equals(icon, other.icon) && Objects.equals(title, other.title);
        }

        @Override
        public int hashCode() {
            // Hashes the same six fields that equals compares, so equal rows get equal hash codes,
            // as HashMap and HashSet require.
            return Objects.hash(id, icon, title, state, type, isEssential);
        }
    }
}
