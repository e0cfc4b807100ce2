/*
 * Holds resource ids of the about menu's texts, which are resolved to strings at run time through
 * R.
 */
package com.orange.settings.about;

import com.orange.vvm.R;

/**
 * Texts of the about menu.
 */
public final class StringRes2 {

    public static final int versionLabel = R.string.about_version_label;
    public static final int itemDescription = R.string.about_item_description;
    public static final int defaultTitle = R.string.about_default_title;
}
