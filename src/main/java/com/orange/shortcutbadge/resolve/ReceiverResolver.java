package com.orange.shortcutbadge.resolve;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * This class is responsible to verify that broadcast receivers are available for an intent
 */
public class ReceiverResolver {

    /**
     * Checks whether at least one broadcast receiver can handle the given intent
     * @param context Application context
     * @param intent The intent
     * @return true when broadcast receiver exists, false otherwise
     */
    public static boolean canResolveBroadcast(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 uses default matching on the intent's action, categories and data. Extras play
        // no part in resolution.
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
        // A null result is treated the same as an empty list, so both mean no receiver.
        return receivers != null && receivers.size() > 0;
    }

}
