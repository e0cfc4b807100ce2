/*
 * Broadcast receiver kept only as a deprecated type: for any broadcast it writes one info log line
 * and ignores both the context and the intent.
 */
package com.orange.essentials.appsplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orange.essentials.appsplus.log.AppsPlusLogger;

@Deprecated
public class AppsPlusInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppsPlusLogger.info("AppsPlusInstallReceiver - DEPRECATED - onReceive");
    }
}
