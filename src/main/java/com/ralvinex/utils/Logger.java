/*
 * Writes tagged logs through android.util.Log; debug output depends on a preference that is read
 * on every call, and errors always print.
 */
package com.ralvinex.utils;

import android.util.Log;

/**
 * 账号SDK的日志。d 只在调试模式（设置里打开了 beta 插件）输出，e 总是输出。
 */
public final class Logger {

    private static final String TAG = "xy";

    public static boolean isDebug() {
        // The preference is read fresh each time, so a change applies to the next log call.
        return PreferenceUtils.isUseBetaPlugin(BaseAnchorImpl.sAppContext);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            // String.valueOf prints a null message as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
