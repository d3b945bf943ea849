/*
 * Answers connectivity questions from ConnectivityManager's active network. The instance method
 * checks for any connection; the static one also judges speed from the network type and the mobile
 * subtype. Both go through getNetworkInfo, which gives null when there is no manager or no active
 * network, and both treat null as not connected.
 */
package limo.drivers.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectionDetector {

    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isConnectingToInternet() {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /* Wi-Fi, or a mobile network of 3G speed or better */
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Wi-Fi counts as fast whatever its real speed.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        // Any other type, such as Ethernet or Bluetooth, counts as not fast.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // The listed subtypes are 3G-class and newer. EDGE, GPRS or an unknown subtype fall
        // through to default and return false.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return true;
            default:
                return false;
        }
    }
}
