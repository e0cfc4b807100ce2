package com.microsoft.azure.engagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Intent receiver.
 * <p>
 * Called to listen for boot intent (Android OS).
 */
public class EngagementLocationBootReceiver extends BroadcastReceiver {

  /**
   * Intent handling method.
   * 
   * @param context
   *          Context.
   * @param intent
   *          Intent.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    // start the service
    context.startService(v.a(context));
  }
}
