/*
 * Converts dp to pixels using the display density, which is cached from the first context passed.
 */
package com.dalvolin.utils;

import android.content.Context;

/**
 * 像素转换工具类
 */
public final class DensityUtils {
    static float density = 0F;
    static int cachedWidth = 0;
    static int cachedHeight = 0;

    /**
     * 根据屏幕密度，将dip值转换为实际px
     *
     * @param context 参数：context
     * @param dip     参数：dip
     * @return 返回：实际px
     */
    public static int dpToPx( Context context, float dip )
    {
        if( density == 0F )
        {
            density = context.getResources( ).getDisplayMetrics( ).density;
        }
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 15 dp at density 1.5
        // gives 22.5 + 0.5 = 23.
        return (int) ( dip * density + 0.5F );
    }
}
