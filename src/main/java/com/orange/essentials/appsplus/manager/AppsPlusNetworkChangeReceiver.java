package com.orange.essentials.appsplus.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orange.essentials.appsplus.callback.AppListListener;
import com.orange.essentials.appsplus.log.AppsPlusLogger;

/**
 * Registered while the list could not load for want of a network: asks for the list again once a
 * network is back.
 */
public class AppsPlusNetworkChangeReceiver extends BroadcastReceiver {

    private final AppListListener listener;

    public AppsPlusNetworkChangeReceiver(AppListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppsPlusManager.isConnected(context)) {
            AppsPlusLogger.info("AppsPlusNetworkChangeReceiver - network back, refreshing the list");
            AppsPlusManager.getInstance().refreshAppList(listener);
        }
    }
}
