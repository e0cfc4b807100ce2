package com.orange.vvm.activities.dialogs;

/**
 * Callbacks to activate and deactivate service.
 */
public interface SettingsCallbacks {
	/**
	 * SettingsFragment calls this when the service checkbox becomes checked, and deactivateService
	 * when it becomes unchecked.
	 */
	void activateService();

	void deactivateService();
}
