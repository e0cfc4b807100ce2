package app.telephony;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Reads the phone's state that explains a failed exchange with the platform: airplane mode, SIM
 * state and data network.
 */
public class ConnectivityInfo {

    private final Context context;

    public ConnectivityInfo(Context context) {
        this.context = context;
    }

    public boolean isAirplaneMode() {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public boolean isSimAbsent() {
        return getSimState() == TelephonyManager.SIM_STATE_ABSENT;
    }

    public boolean isSimReady() {
        return getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * True when a data network is connected or connecting.
     */
    public boolean hasNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    private int getSimState() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
    }
}
