package com.orange.essentials.appsplus.log;

import android.util.Log;

/**
 * Log lines of the apps list, under one tag.
 */
public final class AppsPlusLogger {

    private static final String TAG = "AppsPlus";

    private AppsPlusLogger() {
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
