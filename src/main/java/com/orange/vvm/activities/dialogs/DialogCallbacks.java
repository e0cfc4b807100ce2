package com.orange.vvm.activities.dialogs;

/**
 * Receives the confirm or cancel choice made in a dialog.
 */
public interface DialogCallbacks {
	/**
	 * Confirm callback.
	 */
	void onConfirm();

	/**
	 * Cancel callback.
	 */
	void onCancel();
}
