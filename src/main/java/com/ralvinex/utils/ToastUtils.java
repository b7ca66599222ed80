/*
 * Routes every toast call from the account code to com.dalvolin.utils.ToastUtils. The seven short
 * variants all end in show, which calls showShortToast. The two long variants end in showLong,
 * which calls showLongToast. Apart from length the variants differ only in name, so an error,
 * warning or debug toast looks the same as a plain one.
 */
package com.ralvinex.utils;

import android.content.Context;

/**
 * 功能描述：Toast工具类（账号SDK各处使用的名字），都交给 com.dalvolin.utils.ToastUtils 显示。
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, String msg) {
        com.dalvolin.utils.ToastUtils.showShortToast(context, msg);
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showErrorToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showMessage(Context context, String msg) {
        show(context, msg);
    }

    public static void showTip(Context context, String msg) {
        show(context, msg);
    }

    public static void showWarningToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showDebugToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showLong(Context context, String msg) {
        com.dalvolin.utils.ToastUtils.showLongToast(context, msg);
    }

    public static void showLongToast(Context context, String msg) {
        showLong(context, msg);
    }
}
