package io.didomi.sdk.consentui;

import io.didomi.sdk.Purpose;

/**
 * Listener for clicks on purpose categories and purposes.
 */
public interface PurposeClickListener {
    /**
     * onItemClick receives a category row and onPurposeClick a single purpose. Both also get the
     * list position.
     */
    void onItemClick(PurposeCategory itemView, int position);
    void onPurposeClick(Purpose purpose, int position);
}
