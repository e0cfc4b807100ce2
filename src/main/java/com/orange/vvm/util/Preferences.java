/*
 * Keeps one process-wide instance holding the application context and reads or writes booleans and
 * longs in the default SharedPreferences.
 */
package com.orange.vvm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
	public Context ctx;
	public static Preferences instance;

	private Preferences(final Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * The application's context is kept for the life of the process (one Application per
	 * process); a new Application gets a new instance.
	 */
	public static Preferences getInstance(final Context ctx) {
		// Falls back to the given context when it has no application context.
		final Context appCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		if (instance == null || instance.ctx != appCtx)
			instance = new Preferences(appCtx);
		return instance;
	}

	public boolean getBoolean2(final String key) {
		// A missing key reads as false, and getLong2 reads a missing key as 0.
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(key, false);
	}
	
	public long getLong2(final String key) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getLong(key, 0L);
	}
	

	public void putBoolean(final String key, final boolean value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		// commit() writes to storage before it returns, so a caller on the UI thread waits for the
		// disk write; putLong does the same.
		editor.commit();
	}
	
	public void putLong(final String key, final long value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}


}
