package com.orange.essentials.appsplus.callback;

import com.orange.essentials.appsplus.model.AppInfo;

/**
 * Told of what the user does with an app of the list.
 */
public interface AppStatListener {

    void onAppShared(AppInfo appInfo);

    void onAppOpened(AppInfo appInfo);

    void onStoreOpened(AppInfo appInfo);
}
