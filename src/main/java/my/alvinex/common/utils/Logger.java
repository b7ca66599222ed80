/*
 * Thin wrapper over android.util.Log with one tag, gated by the public enabled flag that any code
 * can switch off at runtime.
 */
package my.alvinex.common.utils;

import android.util.Log;

/**
 * 日志输出，enabled 为 false 时不输出
 */
public final class Logger {

    private static final String TAG = "Android";

    public static boolean enabled = true;

    private Logger() {
    }

    public static void log(String msg) {
        if (enabled) {
            // String.valueOf turns a null message into "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void logException(String msg, Throwable t) {
        if (enabled) {
            Log.e(TAG, String.valueOf(msg), t);
        }
    }
}
