package com.ralvinex.utils;

import android.content.Context;

/**
 * Sizes, in px, of the float ball's icons and of the loading dialog.
 */
public final class LayoutUtils {

    /**
     * Side of a float ball icon.
     */
    public static int getIconSize(Context context) {
        return ScreenUtils.dp2px(context, 48F);
    }

    public static int getDialogWidth(Context context) {
        return ScreenUtils.dp2px(context, 120F);
    }

    public static int getDialogPadding(Context context) {
        return ScreenUtils.dp2px(context, 20F);
    }

    public static int getDialogMarginTop(Context context) {
        return ScreenUtils.dp2px(context, 10F);
    }

    public static int getDialogMarginBottom(Context context) {
        return ScreenUtils.dp2px(context, 10F);
    }
}
