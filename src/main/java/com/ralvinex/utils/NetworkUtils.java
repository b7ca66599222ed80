/*
 * Answers connectivity questions from the active network that ConnectivityManager reports:
 * getConnectedNetwork returns it only while connected, and every public check builds on that. A
 * connected network of another type, such as Ethernet, counts as available but is neither WiFi nor
 * mobile.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 是否有可用网络，当前网络的类型：WiFi 还是移动数据。
 * isNetworkAvailable 与 isNetworkConnected 是同一个检查。
 */
public final class NetworkUtils {

    /**
     * 当前连着的网络，没有时为 null。
     */
    static NetworkInfo getConnectedNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service ends up as null as well, which every caller reads as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting is treated as absent.
        return info != null && info.isConnected() ? info : null;
    }

    private static boolean isConnected(Context context, int type) {
        NetworkInfo info = getConnectedNetwork(context);
        // Compares against ConnectivityManager type constants, so it is false while offline.
        return info != null && info.getType() == type;
    }

    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isWifi(Context context) {
        return isWifiConnected(context);
    }

    public static boolean isMobileConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isNetworkAvailable(Context context) {
        return getConnectedNetwork(context) != null;
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }
}
