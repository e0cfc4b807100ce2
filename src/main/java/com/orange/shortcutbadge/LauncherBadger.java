package com.orange.shortcutbadge;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Launcher badger<br/>
 * Contract to apply different behaviour for different launchers.
 */
public interface LauncherBadger {
	/**
	 * Implementations throw when the launcher cannot take the count.
	 */
	void setBadgeCount(Context context, ComponentName componentName, int count)
			throws ShortcutBadgeException;

	/**
	 * Launcher package names this implementation handles.
	 */
	List<String> getLauncherPackages();
}
