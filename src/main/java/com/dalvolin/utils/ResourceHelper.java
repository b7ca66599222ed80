/*
 * Looks up a resource id by name and type in the application's own package, caching the
 * application context, its Resources and its package name.
 */
package com.dalvolin.utils;

import android.content.Context;
import android.content.res.Resources;

public final class ResourceHelper {

    private ResourceHelper() {
    }

    private static String packageName;
    private static Resources resources;
    private static Context appContext;

    public static int getResourceId(Context context, String type, String resourceName) {
        if (context != null) {
            appContext = context.getApplicationContext();
            resources = appContext.getResources();
            packageName = appContext.getPackageName();
        }
        // A null context reuses the cache. With no cache, or with an unknown name, the result is
        // 0.
        return resources != null ? resources.getIdentifier(resourceName, type, packageName) : 0;
    }
}
