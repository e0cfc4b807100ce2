package io.didomi.sdk.consentui;

/**
 * Base interface for making callbacks on user interaction with lists of items.
 */
public interface SelectionCallback<T> {
    void onItemSelected(T itemView);
    void onItemStateChanged(T itemView, boolean isSelected);
    /**
     * Unlike the per-item callbacks, these two take no item.
     */
    void onSelectAllChanged(boolean isSelectAllOn);
    void onClear();
}
