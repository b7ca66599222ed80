package com.ralvinex.utils;

import android.content.Context;

/**
 * 是否有可用网络。isNetworkAvailable 与 isNetworkConnected 是同一个检查。
 */
public final class NetworkUtils2 {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.getConnectedNetwork(context) != null;
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }
}
