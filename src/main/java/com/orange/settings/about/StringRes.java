package com.orange.settings.about;

import com.orange.vvm.R;

/**
 * Preference file and key of the improvement-program switch (the app's own setting).
 */
public final class StringRes {

    public static final int prefsName = R.string.about_prefs_name;
    public static final int prefKey = R.string.about_pref_key;
}
