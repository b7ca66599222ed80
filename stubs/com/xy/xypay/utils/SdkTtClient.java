package com.xy.xypay.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the client of an ad-attribution (conversion tracking) service. The real client
 * sends install, register and purchase events to that service; this one logs them, so the app's
 * calls run with no outside service.
 */
public final class SdkTtClient {

    private static final String TAG = "SdkTtClient";

    /** true once init was given an app id: only then are events reported */
    public static boolean isTtChannel = false;

    private static String appId;
    private static String channel;
    private static String userUniqueId;

    private SdkTtClient() {
    }

    public static synchronized void init(Context context, String appid, String name, String channelName) {
        appId = appid;
        channel = channelName;
        isTtChannel = !TextUtils.isEmpty(appid);
        record("init:" + appid + "," + name + "," + channelName);
    }

    public static synchronized void onResume(Activity activity) {
        record("resume:" + activity.getClass().getSimpleName());
    }

    public static synchronized void onPause(Activity activity) {
        record("pause:" + activity.getClass().getSimpleName());
    }

    /** type: "onekey", "mobile" or "account" */
    public static synchronized void setRegister(String type) {
        record("register:" + type);
    }

    /** The logged-in user's id, or null on logout. */
    public static synchronized void setUserUniqueId(String uid) {
        userUniqueId = uid;
        record("user:" + uid);
    }

    /** A purchase for the given game order. */
    public static synchronized void setPurchase(String orderId, String productName, String productId, String amount) {
        record("purchase:" + orderId + "," + productName + "," + productId + "," + amount);
    }

    private static void record(String event) {
        if (!isTtChannel) {
            Log.d(TAG, "not initialised, dropped " + event);
            return;
        }
        Log.d(TAG, appId + "/" + channel + " user=" + userUniqueId + " " + event);
    }
}
