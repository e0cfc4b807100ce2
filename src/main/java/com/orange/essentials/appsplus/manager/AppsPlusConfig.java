package com.orange.essentials.appsplus.manager;

import android.content.Context;

import com.orange.essentials.appsplus.callback.AppListListener;

/**
 * Settings handed to AppsPlusManager.init: the application context, the key that names this app's
 * list in the catalogue, and whether tracking starts on.
 */
public class AppsPlusConfig {

    public final Context context;
    public final String appKey;
    public final boolean trackingEnabled;
    /**
     * Told of every list result, besides the listener that asked for it. May stay null.
     */
    public AppListListener listener;

    public AppsPlusConfig(Context context, String appKey, boolean trackingEnabled) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.trackingEnabled = trackingEnabled;
    }
}
