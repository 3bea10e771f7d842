/*
 * Reads the active network from ConnectivityManager. isConnected and isWifi use WagonManager's
 * context, while getNetworkType takes the context from its caller.
 */
package com.vallalia.wagon.wagoncore.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vallalia.wagon.wagoncore.WagonManager;

public class NetworkUtil {

    public static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo(WagonManager.getInstance().getContext());
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        // True only when connected and the active network is Wi-Fi; with mobile data active it is
        // false.
        return isConnected() && getNetworkType(WagonManager.getInstance().getContext()) == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * ConnectivityManager type of the active network, -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null ? -1 : info.getType();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
