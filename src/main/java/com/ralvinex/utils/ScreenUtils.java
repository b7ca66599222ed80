/*
 * Converts dp to pixels and reads screen sizes from display metrics, storing results in
 * package-visible static fields; density is read only once.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public final class ScreenUtils {

    static int screenHeight;

    static float density;

    static int screenWidth;

    public static int getScreenWidth(Context context) {
        // Read on every call, so a rotation is followed.
        screenWidth = context.getResources().getDisplayMetrics()
                .widthPixels;
        return screenWidth;
    }

    public static int dp2px(Context context, float dp) {
        // The density of the first context seen is cached and reused for every later call, since
        // it is fetched only while the field is 0.
        if (density == 0.0F) {
            density = context.getResources().getDisplayMetrics().density;
        }
        // Adding 0.5 before truncating rounds to nearest for non-negative input: 60 dp at density
        // 2.625 is 157.5, plus 0.5 gives 158.
        return (int) (0.5f + dp * density);
    }

    public static int getRealScreenWidth(WindowManager windowManager) {
        Display display = null;
        DisplayMetrics realDisplayMetrics = null;

        display = windowManager.getDefaultDisplay();
        realDisplayMetrics = new DisplayMetrics();

        int realWidth = 0;
        try {
            Class<?> displayClass = Class.forName("android.view.Display");
            // getRealMetrics is called by reflection; any failure is printed and 0 is returned.
            Method method = displayClass.getMethod("getRealMetrics", new Class[] {DisplayMetrics.class});
            method.invoke(display, realDisplayMetrics);
            realWidth = realDisplayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realWidth;
    }

    public static int getScreenHeight(Context context) {
        screenHeight = context.getResources().getDisplayMetrics()
                .heightPixels;
        return screenHeight;
    }

}
