package com.orange.settings.about;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.webkit.WebView;

/**
 * WebView that always reports itself as focused.
 */

public class ESSAboutAccessibleWebView extends WebView {
    public ESSAboutAccessibleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ESSAboutAccessibleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Force the view to have focus
     *
     * @return true
     */
    @Override
    public boolean hasFocus() {
        // Reports focus whatever the real state, so code that checks hasFocus treats this view as
        // focused before it has taken any input focus.
        return true;
    }

    /**
     * to force the view to be focused
     */
    @ViewDebug.ExportedProperty(category = "focus")
    @Override
    public boolean isFocused() {
        return true;
    }
}
