/*
 * Reports whether the phone has WiFi, mobile data or any active connection, each by asking the
 * ConnectivityManager system service for the matching NetworkInfo and checking that it is
 * connected.
 */
package com.alnolor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's network state, from its ConnectivityManager.
 */
public class Network {

    public static boolean isWifiConnected(Context context) {
        return isConnected(getManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI));
    }

    public static boolean isMobileDataConnected(Context context) {
        return isConnected(getManager(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
    }

    public static boolean haveInternetAccess(Context context) {
        return isConnected(getManager(context).getActiveNetworkInfo());
    }

    private static ConnectivityManager getManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * A null NetworkInfo, as when no network of that kind exists, counts as not connected.
     */
    private static boolean isConnected(NetworkInfo info) {
        return info != null && info.isConnected();
    }
}
