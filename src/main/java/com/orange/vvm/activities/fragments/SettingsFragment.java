/*
 * Settings screen that builds its preference list from up to three XML resources, depending on the
 * platform version and the account's V2T status, and mirrors the stored user settings in it.
 * Clicks either write settings straight to SourceSettings, start the mode chooser or ringtone
 * picker, or ask the hosting activity through SettingsCallbacks to turn the service on or off.
 * Picker results come back through onActivityResult, and onResume re-reads every shown value so
 * changes made elsewhere appear on return.
 */
package com.orange.vvm.activities.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;
import com.orange.vvm.activities.ModeChooserActivity;
import com.orange.vvm.activities.dialogs.SettingsCallbacks;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.util.preference.BaseSettingsFragment;
import com.orange.vvm.settings.SourceSettings;
import com.orange.vvm.util.Logger2;

import app.voicemail.control.VoicemailStore;
import app.voicemail.settings.ActivationMode;

/**
 * The settings fragment to configure application.
 * It contains options to change user parameters.
 */
public class SettingsFragment extends BaseSettingsFragment implements Preference.OnPreferenceClickListener {

	private final Logger2 logger = Logger2.forClass(SettingsFragment.class);

	/**
	 * Present only when hasV2tOption is true; otherwise null.
	 */
	private CheckBoxPreference messageTextPref;
	/**
	 * The host activity, set in onAttach and cleared in onDetach; clicks between those calls rely
	 * on it.
	 */
	private SettingsCallbacks settingsCallbacks;
	private SourceSettings userPreferences;
	private VoicemailStore vvmConfig;
	private CheckBoxPreference serviceActivatedPref;
	private Preference managementModePref;
	/**
	 * Null on API 26 and later, where its resource is never added; every use checks for null.
	 */
	private Preference notifSoundPref;
	/**
	 * Decided once in onCreate; a later status change is seen only when the fragment is recreated.
	 */
	private boolean hasV2tOption = false;

	/**
	 * Manage activity results (for notitication sound)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Manage result from notification sound selection
		if (resultCode == Activity.RESULT_OK && requestCode == 5) {
			Uri ringtoneUri = data
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// A picker result without a URI is stored as null, which onResume shows as the default
			// sound title.
			String ringtoneUriStr = null == ringtoneUri ? null : ringtoneUri.toString();
			userPreferences.setNotifSoundUri(ringtoneUriStr);
			OrangeVoicemailApplication.getEventBus().logEvent(getActivity(), "change_notif_sound", null);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// Any host must implement SettingsCallbacks; otherwise attaching fails at once with a
			// ClassCastException rather than at the first click.
			settingsCallbacks = ((SettingsCallbacks) context);
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement SettingsFragmentCallbacks.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings);

		DependencyResolver dependencies = DependencyResolver.getInstance();
		// Both come from the shared resolver; SourceSettings holds the user choices read and
		// written below, while vvmConfig supplies the service status and sync mode.
		userPreferences = dependencies.getNetworkClient();
		vvmConfig = dependencies.getPreferenceStore();
		// The V2T option is shown only for the account's V2T status "A", compared case-insensitively.
		// A missing store, account or status leaves it off.
		if (vvmConfig != null && vvmConfig.getServiceStatus() != null && vvmConfig.getServiceStatus().getV2tStatus() != null) {
			if (vvmConfig.getServiceStatus().getV2tStatus().equalsIgnoreCase("A")) {
				hasV2tOption = true;
			}
		}

		// Before API 26 the notification sound entry is appended after R.xml.settings; the V2T
		// entry follows it when enabled.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			addPreferencesFromResource(R.xml.settings_notification_sound);
			notifSoundPref = findPreference("notif_sound");
		}

		if (hasV2tOption) {
			addPreferencesFromResource(R.xml.settings_with_v2t_option);
			messageTextPref = (CheckBoxPreference) findPreference("message_text_to_be_displayed");
		}

		// Both keys must exist in the loaded resources, as onViewCreated and onResume use these
		// fields without null checks.
		serviceActivatedPref = (CheckBoxPreference) findPreference("service_activated");
		managementModePref = findPreference("management_mode");
	}

	@Override
	public void onDetach() {
		super.onDetach();

		settingsCallbacks = null;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String prefKey = preference.getKey();
		switch (prefKey) {
			case "service_activated":
				// The checkbox has already toggled when this runs, so isChecked is the new state:
				// checked activates, unchecked deactivates.
				if (((CheckBoxPreference) preference).isChecked()) {
					settingsCallbacks.activateService();
					OrangeVoicemailApplication.getEventBus().logEventWithBoolean(getActivity(), "vvm_activate", true);
					Toast.makeText(getActivity(), getActivity().getString(R.string.service_activation_in_progress), Toast.LENGTH_SHORT).show();
				} else {
					settingsCallbacks.deactivateService();
					OrangeVoicemailApplication.getEventBus().logEventWithBoolean(getActivity(), "vvm_activate", false);
				}
				return true;
			case "notif_sound":
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.pref_notification_sound_choice_title));
				// Passes the current sound so the picker opens with it selected; with no stored
				// URI it passes null.
				Uri uri = userPreferences.getNotifSoundUri() == null ? null : Uri.parse(userPreferences.getNotifSoundUri());
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
				startActivityForResult(intent, 5);
				return true;
			case "message_text_to_be_displayed":
				CheckBoxPreference messagePref = (CheckBoxPreference) preference;
				// Saved immediately from the toggled state, with no confirmation step.
				userPreferences.setMessageTextToBeDisplayed(messagePref.isChecked());
				return true;
			case "management_mode":
				Intent intentMode = new Intent(getActivity(), ModeChooserActivity.class);
				intentMode.setAction("com.orange.vvm.MODE_CHOOSER_FROM_PREFERENCES");
				getActivity().startActivity(intentMode);
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.drawer_settings);
		OrangeVoicemailApplication.getEventBus().logViewItem(getActivity(), "preferences");
		// Re-synced on every resume, since the service state and mode can change while the
		// fragment is hidden, for example in the mode chooser.
		serviceActivatedPref.setChecked(userPreferences.isServiceActivated());
		ActivationMode activationMode = vvmConfig.getSyncMode();
		// Modes other than these two leave the summary as it was.
		switch (activationMode) {
			case LOCAL_ONLY:
				managementModePref.setSummary(R.string.pref_mode_change_summary_application);
				break;
			case NATIVE_AND_LOCAL:
				managementModePref.setSummary(R.string.pref_mode_change_summary_native);
				break;
		}

		// Retrieve notification sound title
		String ringtoneTitle;
		if (userPreferences.getNotifSoundUri() != null) {
			Ringtone ringtone = RingtoneManager.getRingtone(getContext(), Uri.parse(userPreferences.getNotifSoundUri()));
			// If the stored URI no longer resolves to a ringtone, the default title is shown
			// instead.
			ringtoneTitle = ringtone != null ? ringtone.getTitle(getContext()) : getResources().getString(R.string.pref_notification_sound_choice_default);
		} else {
			ringtoneTitle = getResources().getString(R.string.pref_notification_sound_choice_default);
		}
		logger.info("ring title : " + ringtoneTitle);

		// Refresh summary after checking selection
		if (notifSoundPref != null) {
			notifSoundPref.setSummary(ringtoneTitle);
		}

		if (hasV2tOption) {
			messageTextPref.setChecked(userPreferences.isMessageTextToBeDisplayed());
		}
	}

	/**
	 * ViewCreated event. Use it to perform view updates and initializations.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Set preference click listener
		serviceActivatedPref.setOnPreferenceClickListener(this);
		managementModePref.setOnPreferenceClickListener(this);

		if (notifSoundPref != null) {
			notifSoundPref.setOnPreferenceClickListener(this);
		}

		if (hasV2tOption) {
			messageTextPref.setOnPreferenceClickListener(this);
			// Also set here on first display; onResume sets it again each time the screen returns.
			messageTextPref.setChecked(userPreferences.isMessageTextToBeDisplayed());
		}
	}
}
