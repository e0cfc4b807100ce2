/*
 * Two no-argument callbacks, one for going back and one for closing.
 */
package io.didomi.sdk.legaltype;

public interface DisclosureListener {

    void onBack();

    void onClose();
}
