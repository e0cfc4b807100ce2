package io.didomi.sdk;

import android.view.View;

/**
 * Told which row of a TV list has the focus.
 */
public interface ItemFocusListener {
    void onItemFocused(View view, int position);
}
