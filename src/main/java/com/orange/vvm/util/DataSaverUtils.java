/*
 * Returns the platform's background data restriction status when the active network is metered,
 * and 0 otherwise.
 */
package com.orange.vvm.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class DataSaverUtils {
  public static int getDataSaverStatus(Context context) {
    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connMgr.isActiveNetworkMetered()) {
      return connMgr.getRestrictBackgroundStatus();
    }
    return 0;
  }
}
