/*
 * Passes each broadcast it gets to NetworkChangeService through its enqueue method and also runs
 * the SIM state receiver on the same intent; a static helper lets callers switch this receiver
 * component on or off at run time.
 */
package com.orange.vvm.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.orange.vvm.service.NetworkChangeService;

/**
 * Listens for connectivity changes and forwards them to the network change service.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public static void setEnabled(Context context, boolean enabled) {
        int componentState;
        if (enabled) {
            componentState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } else {
            componentState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }
        ComponentName component = new ComponentName(context, NetworkChangeReceiver.class);
        PackageManager packageManager = context.getPackageManager();

        // Writes the component state only when it differs from the current one; DONT_KILL_APP
        // keeps the app process running across the change.
        if (packageManager.getComponentEnabledSetting(component) != componentState) {
            packageManager.setComponentEnabledSetting(component, componentState, PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, NetworkChangeService.class);
        // Copies the broadcast's action and data URI, then its extras, onto the explicit service
        // intent, so the service sees the original event.
        i.fillIn(intent, Intent.FILL_IN_ACTION | Intent.FILL_IN_DATA);
        i.putExtras(intent);

        NetworkChangeService.enqueue(context, i);

        // Let the SIM state receiver handle the same event as well
        SimStateChangeBroadcastReceiver simStateChangeBroadcastReceiver = new SimStateChangeBroadcastReceiver();
        simStateChangeBroadcastReceiver.onReceive(context, intent);

    }
}
