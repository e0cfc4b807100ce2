package com.orange.vvm.activities.dialogs;

/**
 * A refreshable screen.
 */
public interface Refreshable {
	/**
	 * Refresh the screen display.
	 */
	void onRefresh();
}
