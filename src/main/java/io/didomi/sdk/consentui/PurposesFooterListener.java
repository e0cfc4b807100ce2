/*
 * Receives the two footer actions: save and close.
 */
package io.didomi.sdk.consentui;

public interface PurposesFooterListener {
    void onSaveClick();
    void onCloseClick();
}
