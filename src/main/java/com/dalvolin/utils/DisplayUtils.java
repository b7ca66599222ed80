/*
 * Static pass-through to LayoutUtils for the loading dialog's sizes. The private constructor keeps
 * it from being instantiated.
 */
package com.dalvolin.utils;

import android.app.Activity;

import com.ralvinex.utils.LayoutUtils;

/**
 * 加载框的尺寸，与账号SDK的加载框相同，交给 LayoutUtils 计算。
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** 加载框最小宽度 */
    public static int getDialogWidth(Activity activity) {
        return LayoutUtils.getDialogWidth(activity);
    }

    /** 加载框内边距（用作最小高度和左右边距） */
    public static int getDialogPadding(Activity activity) {
        return LayoutUtils.getDialogPadding(activity);
    }

    /**
     * Delegates to LayoutUtils.getDialogMarginTop, and getBottomMargin delegates to
     * getDialogMarginBottom.
     */
    public static int getTopMargin(Activity activity) {
        return LayoutUtils.getDialogMarginTop(activity);
    }

    public static int getBottomMargin(Activity activity) {
        return LayoutUtils.getDialogMarginBottom(activity);
    }
}
