package com.orange.vvm.views;

import android.graphics.Rect;

/** Told by OverStatusBarFrameLayout when the system window insets change. */
public interface InsetsCallback {

    void onInsetsChanged(Rect insets);
}
