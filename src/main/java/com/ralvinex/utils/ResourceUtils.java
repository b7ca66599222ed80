/*
 * Looks up resource ids by type and name through ResourceHelper; getIdentifier and getResId only
 * forward to getResourceId.
 */
package com.ralvinex.utils;

import android.content.Context;

import com.dalvolin.utils.ResourceHelper;

/**
 * 功能描述：按名称查找资源ID（type 如 "id"、"layout"、"drawable"，name 为资源名）。
 * 三个方法名是同一个查找，都交给 ResourceHelper。
 */
public final class ResourceUtils {

    /**
     * Private, so this static helper is never instantiated.
     */
    private ResourceUtils() {
    }

    public static int getResourceId(Context context, String type, String name) {
        return ResourceHelper.getResourceId(context, type, name);
    }

    public static int getIdentifier(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }

    public static int getResId(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }
}
