/*
 * Static helpers that read device facts: the MCC and MNC of active subscriptions, the subscriber
 * number held by the voicemail store, the app version name, the manufacturer and the IMSI. The
 * subscriber number and IMSI lookups check READ_PHONE_STATE first and return null without it.
 * Where the system throws a SecurityException, it is logged and the result becomes null.
 */
package com.orange.vvm.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import vvm.client.lib.omtp.core.store.StoreFactory;
import app.voicemail.subscription.SubscriptionDetails;
import app.voicemail.utils.PermissionUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Device, subscription and application information helpers.
 */
public class DeviceInfo {
  private static final Logger2 LOG = Logger2.forClass(DeviceInfo.class);

  /**
   * Returns the MCC and MNC of each active subscription, each followed by |, when the device
   * supports several SIMs.
   *
   * @return list of MCC and MNC couples. Example: "20801|20815|"
   */
  public static String getMccMncList(final Context context) {
    StringBuffer sb = null;

    // The SubscriptionManager calls need API 22, so on older releases the method returns null.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {

      final SubscriptionManager sm = SubscriptionManager.from(context);
      List<SubscriptionInfo> szSuscriptionInfo = null;
      try {
        // A SecurityException leaves the list null, which also makes the result null.
        szSuscriptionInfo = sm.getActiveSubscriptionInfoList();
      } catch (final SecurityException e) {
        LOG.error(e.getMessage());
      }

      // This is the slot count, not the active subscription count, so a single-slot device returns
      // null even with an active SIM.
      final int simcount = sm.getActiveSubscriptionInfoCountMax();

      LOG.info("Current list = " + szSuscriptionInfo);

      if (simcount > 1) {
        if (szSuscriptionInfo != null) {
          // The builder is made only for a non-null list, so an empty list on a multi-slot device
          // returns the empty string rather than null.
          sb = new StringBuffer();
          final Iterator<SubscriptionInfo> it = szSuscriptionInfo.iterator();
          while (it.hasNext()) {
            final SubscriptionInfo entry = it.next();

            final String number = entry.getNumber();
            LOG.info(" Number is  " + number + " ; subscriptionId =" + " " + entry.getSubscriptionId() );
            String stringMnc = "";
            // getMnc() is an int, so its leading zero is lost; one-digit values are padded back,
            // e.g. MCC 310 and MNC 5 give "31005|".
            if (entry.getMnc() < 10) {
              stringMnc = "0"+ entry.getMnc();
            } else {
              stringMnc = Integer.toString(entry.getMnc());
            }

            sb.append(String.format("%s%s|", entry.getMcc(), stringMnc));
          }
          LOG.info("MCC-MNC : " + sb.toString());
        }
      }
    }

    return (sb != null) ? sb.toString() : null;
  }

  public static String getMsisdn2(final Context context) {
    if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
      return null;
    }
    // The number comes from the subscription held by the StoreFactory singleton; a missing factory
    // or subscription yields null.
    final StoreFactory sf = StoreFactory.getInstance();
    if (sf != null) {
      final SubscriptionDetails sub = sf.getSubscription();
      if (sub != null) {
        LOG.info("getMsisdn() : subId = " + sub.getSubscriberNumber());
        return sub.getSubscriberNumber();
      }
    }

    LOG.info("getMsisdn() : subId = null");
    return null;
  }

  public static String getAppVersionName(final Context context) {
    // "?" is returned when the package manager cannot find this package.
    String versionName = "?";

    try {
      final String packageName = context.getPackageName();
      final PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
      versionName = info.versionName;
    } catch (final PackageManager.NameNotFoundException e) {
      // Nothing to do
    }
    return versionName;
  }

  public static boolean isXiaomiDevice() {
    // With the literal first, a null MANUFACTURER gives false instead of throwing; the match
    // ignores case.
    return "xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER);
  }

  /**
   * Returns the subscriber's IMSI, or null without READ_PHONE_STATE or when the system refuses it
   * (from Android 10 an ordinary app gets a SecurityException).
   */
  public static String getImsi(final Context context) {
    if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
      return null;
    }
    try {
      final android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // A missing telephony service also yields null.
      return (tm != null) ? tm.getSubscriberId() : null;
    } catch (final SecurityException e) {
      LOG.error(e.getMessage());
      return null;
    }
  }
}
