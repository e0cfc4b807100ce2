/*
 * Sets a launcher icon badge by broadcasting a counter-changed intent that carries the component's
 * package name, class name and count, and refuses to send it when no installed receiver can take
 * it.
 */
package com.orange.shortcutbadge.launchers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.orange.shortcutbadge.LauncherBadger;
import com.orange.shortcutbadge.ShortcutBadgeException;
import com.orange.shortcutbadge.resolve.ReceiverResolver;

import java.util.Collections;
import java.util.List;

/**
 * Anddoes launcher badger
 */
public class AnddoesLauncherBadger implements LauncherBadger {

	@Override
	public void setBadgeCount(Context context, ComponentName componentName,
							  int count) throws ShortcutBadgeException {
		// The action and the extra keys are the ones the receiving launcher listens for; the count
		// is sent unchanged, including zero.
		final Intent intent = new Intent("com.anddoes.launcher.COUNTER_CHANGED");
		intent.putExtra("package", componentName.getPackageName());
		intent.putExtra("count", count);
		intent.putExtra("class", componentName.getClassName());

		// Intent will not resolve when Anddoes is not installed
		if (!ReceiverResolver.canResolveBroadcast(context, intent)) {
			// Failure is reported to the caller instead of a broadcast that no one receives; the
			// message holds the intent's string form.
			throw new ShortcutBadgeException("unable to resolve intent: "
					+ intent.toString());
		}

		context.sendBroadcast(intent);
	}

	@Override
	public List<String> getLauncherPackages() {
		return Collections.singletonList("com.anddoes.launcher");
	}
}
