package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenleto.liveplus.App;

public class NetworkReceiver extends BroadcastReceiver {
    public static final String TAG = NetworkReceiver.class.getSimpleName();

    /**
     * True when any active network exists, even one still connecting. False when the connectivity
     * service is unavailable.
     */
    public static boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null;
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context comes from the broadcast, not App.getContext(), so this works before the application
        // instance is reachable.
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            conn.getActiveNetworkInfo();
        } catch (SecurityException e) {
            // network state permission missing; nothing to do
        }
    }
}
