package shared.telephony.common.core.support.sms;

import android.content.Context;
import android.os.Build;
import android.telephony.SmsManager;

/**
 * The SmsManager to send text messages with: the system service from Android 12 on (getDefault
 * is deprecated there), the default one before.
 */
public final class SmsHelper {

    private SmsHelper() {
    }

    /**
     * @return the SmsManager, or null when the device has none
     */
    public static SmsManager getSmsManager(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return context.getSystemService(SmsManager.class);
        }
        return SmsManager.getDefault();
    }
}
