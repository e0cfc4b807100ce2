/*
 * Callbacks for selecting one app, requesting an update of it, or removing it.
 */
package com.orange.essentials.appsplus.callback;

import com.orange.essentials.appsplus.model.AppInfo;

public interface AppActionListener {

    void onAppSelected(AppInfo appInfo);

    void onAppUpdateRequested(AppInfo appInfo);

    void onAppRemoved(AppInfo appInfo);
}
