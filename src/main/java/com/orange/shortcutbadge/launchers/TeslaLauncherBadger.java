package com.orange.shortcutbadge.launchers;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.orange.shortcutbadge.LauncherBadger;
import com.orange.shortcutbadge.ShortcutBadgeException;

import java.util.Collections;
import java.util.List;

/**
 * Tesla launcher badger.
 */
public class TeslaLauncherBadger implements LauncherBadger {

	private static final String CONTENT_URI = "content://com.teslacoilsw.notifier/unread_count";
	private static final String ENTRY_COUNT = "count";
	private static final String ENTRY_TAG = "tag";

	@Override
	public void setBadgeCount(Context context, ComponentName componentName,
							  int count) throws ShortcutBadgeException {

		ContentValues values = new ContentValues();
		// The tag has the form package/class, for example "com.example/com.example.MainActivity".
		values.put(ENTRY_TAG, String.format("%s/%s",
				componentName.getPackageName(), componentName.getClassName()));
		values.put(ENTRY_COUNT, count);
		ContentResolver contentResolver = context.getContentResolver();
		// Unlike the broadcast badgers, nothing checks for the provider first. An unknown authority
		// or a refused access is reported as ShortcutBadgeException. The returned Uri is ignored.
		try {
			contentResolver.insert(Uri.parse(CONTENT_URI), values);
		} catch (IllegalArgumentException | SecurityException e) {
			throw new ShortcutBadgeException("unable to set the badge count", e);
		}
	}

	@Override
	public List<String> getLauncherPackages() {
		return Collections.singletonList("com.teslacoilsw.launcher");
	}

}
