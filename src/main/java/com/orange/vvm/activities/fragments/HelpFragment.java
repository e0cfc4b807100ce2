/*
 * Help screen built from preferences, with two support entries: one opens the in-app contact
 * screen with a help subject extra, the other opens a web page through an ACTION_VIEW intent. Both
 * clicks are logged to the event bus, and each resume retitles the action bar and logs the view.
 */
package com.orange.vvm.activities.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;

import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;
import com.orange.vvm.activities.ContactActivity;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.util.preference.BaseSettingsFragment;

public class HelpFragment extends BaseSettingsFragment implements Preference.OnPreferenceClickListener {

	/*
	 * Setup contact option.
	 */
	private void setupContactPreferences() {
		// findPreference returns null for a key missing from R.xml.help, so both keys must exist
		// there.
		findPreference("contact").setOnPreferenceClickListener(this);
		findPreference("contact_online").setOnPreferenceClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DependencyResolver.getInstance().getPreferenceStore();

		addPreferencesFromResource(R.xml.help);

		// Must follow addPreferencesFromResource; before it, the preferences to hook do not exist
		// yet.
		setupContactPreferences();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Open contact with support window
		if (preference.getKey().equals("contact")) {
			Intent intent = new Intent(getActivity(), ContactActivity.class);
			intent.putExtra("object", getResources().getString(R.string.contact_support_window_help_parameter));
			getActivity().startActivity(intent);
			OrangeVoicemailApplication.getEventBus().logEvent(getActivity(), "click_support", null);
			return true;
		}

		// Open online assistance (web)
		if (preference.getKey().equals("contact_online")) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://support.example/messagerie-vocale-visuelle-4387.php")));
			OrangeVoicemailApplication.getEventBus().logEvent(getActivity(), "click_assist", null);
			return true;
		}

		// Any other key returns false, leaving the click to default handling.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.drawer_help);

		OrangeVoicemailApplication.getEventBus().logViewItem(getActivity(), "help_main");
	}
}
