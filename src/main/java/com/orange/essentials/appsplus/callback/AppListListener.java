/*
 * Callbacks for connectivity state changes, a received app list with its fallback flag, and an
 * update request.
 */
package com.orange.essentials.appsplus.callback;

import com.orange.essentials.appsplus.model.AppList;

import java.util.ArrayList;

public interface AppListListener {

    void onNetworkStateChanged(int state);

    void onAppListReceived(ArrayList<AppList> appListResponse, boolean isFallback);

    void onAppListUpdateRequested();
}
