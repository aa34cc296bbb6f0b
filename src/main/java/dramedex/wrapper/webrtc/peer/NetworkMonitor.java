/*
 * On each received broadcast, reads the active network from ConnectivityManager and gives the
 * listener three views of it: whether it is mobile data, a coarse class from typeOf, and the raw
 * NetworkInfo. typeOf sorts a network first by connection state, then by transport, then by mobile
 * subtype. The owner must set the listener field, and while it is null each event is dropped.
 */
package dramedex.wrapper.webrtc.peer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Receives connectivity changes (registered by its owner for CONNECTIVITY_CHANGE on context) and
 * tells the listener what kind of network is now active.
 */
public class NetworkMonitor extends BroadcastReceiver {

    public interface Listener {
        void onNetworkChanged(boolean isMobileData, NetworkType type, NetworkInfo info);
    }

    public enum NetworkType {
        NONE, UNKNOWN, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, MOBILE_OTHER
    }

    public final Context context;
    /**
     * Read again on every broadcast, so the owner can swap or clear it at any time; null means
     * nobody is told.
     */
    public Listener listener;

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both give null info, which typeOf
        // reports as NONE and isMobileData as false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Checks only the transport, not isConnected, so a mobile network that is still connecting
        // can give isMobileData true together with type NONE.
        boolean isMobileData = info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
        if (listener != null) {
            listener.onNetworkChanged(isMobileData, typeOf(info), info);
        }
    }

    public static NetworkType typeOf(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Ethernet is reported as WIFI as well.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkType.WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.UNKNOWN;
        }
        // Example: TYPE_MOBILE with subtype NETWORK_TYPE_EDGE gives MOBILE_2G; any subtype not
        // listed below, including newer ones, falls to MOBILE_OTHER.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.MOBILE_4G;
            default:
                return NetworkType.MOBILE_OTHER;
        }
    }
}
