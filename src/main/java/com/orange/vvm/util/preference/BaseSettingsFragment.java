package com.orange.vvm.util.preference;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Base of the preference screens (settings, help). Subclasses load their screens in onCreate with
 * addPreferencesFromResource.
 */
public abstract class BaseSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
