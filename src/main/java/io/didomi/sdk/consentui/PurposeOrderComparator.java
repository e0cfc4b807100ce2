/*
 * Sorts purposes by the position of their id among the purposeId values of a category list; a
 * purpose not found goes after all listed ones.
 */
package io.didomi.sdk.consentui;

import io.didomi.sdk.Purpose;

import java.util.Comparator;
import java.util.List;

/**
 * Comparator class for making sure our purposes are sorted by the order in our purpose categories
 * list.
 */
public class PurposeOrderComparator implements Comparator<Purpose> {

    /**
     * Held by reference, so later changes to the caller's list change the ordering.
     */
    private List<PurposeCategory> items;

    public PurposeOrderComparator(List<PurposeCategory> categories) {
        items = categories;
    }

    @Override
    public int compare(Purpose purpose1, Purpose purpose2) {
        // Indexes start at MAX_VALUE, so two unlisted purposes compare equal and sort after every
        // listed one. The loop never breaks, so a repeated id takes its last position: with
        // purposeIds [a, b, a], purpose a gets 2 and b gets 1, so b sorts first.
        int index1 = Integer.MAX_VALUE;
        int index2 = Integer.MAX_VALUE;
        for (int i = 0; i < items.size(); i++) {
            PurposeCategory category = items.get(i);
            if (purpose1.getId().equals(category.getPurposeId())) {
                index1 = i;
            }
            if (purpose2.getId().equals(category.getPurposeId())) {
                index2 = i;
            }
        }

        return Integer.compare(index1, index2);
    }
}
