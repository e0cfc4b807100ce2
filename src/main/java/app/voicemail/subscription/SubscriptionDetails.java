package app.voicemail.subscription;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The phone's subscription as the SIM reports it.
 */
public class SubscriptionDetails {

    private final Context context;

    public SubscriptionDetails(Context context) {
        this.context = context;
    }

    /**
     * The subscriber's MSISDN (line 1 number); null when the SIM does not give it or the app may
     * not read it.
     */
    public String getSubscriberNumber() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        try {
            String number = tm.getLine1Number();
            return number == null || number.isEmpty() ? null : number;
        } catch (SecurityException e) {
            return null;
        }
    }
}
