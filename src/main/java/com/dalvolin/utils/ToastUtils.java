/*
 * Shows a short or long toast through ToastCompat and does nothing when the context is null.
 */
package com.dalvolin.utils;

import android.content.Context;
import android.widget.Toast;

import com.xy.xypay.toast.ToastCompat;

/**
 * 功能描述：Toast工具类
 */

public final class ToastUtils {
    public static void showShortToast(Context context, String hint) {
        if (context == null) {
            return;
        }
        // LENGTH_SHORT and LENGTH_LONG are the platform's two fixed toast durations.
        ToastCompat toast = ToastCompat.makeTextCompat(context, hint, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showLongToast(Context context, String hint) {
        if (context == null) {
            return;
        }
        ToastCompat toast = ToastCompat.makeTextCompat(context, hint, Toast.LENGTH_LONG);
        toast.show();
    }
}
