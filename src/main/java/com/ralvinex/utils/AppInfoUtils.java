/*
 * Reads values from the app's own manifest meta-data. getAppId and getAds both pass through
 * getMetaData with a fixed key, and a NameNotFoundException from the package lookup goes to the
 * caller.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读 AndroidManifest.xml 里 application 下的 meta-data：
 * APP_ID（游戏在账号服务器上的应用号）和 AD_ID（广告/渠道号）。没有配置时返回 ""。
 */
public final class AppInfoUtils {

    public static final String META_APP_ID = "APP_ID";

    public static final String META_AD_ID = "AD_ID";

    private static String getMetaData(Context context, String key) throws PackageManager.NameNotFoundException {
        // GET_META_DATA is required; without it metaData stays null and every key would come back
        // empty.
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        Bundle metaData = info.metaData;
        // 纯数字的值在 Bundle 里是 Integer，所以用 get 再转字符串
        if (metaData == null || metaData.get(key) == null) {
            return "";
        }
        // String.valueOf turns a number such as 10086 into "10086"; text values come back
        // unchanged.
        return String.valueOf(metaData.get(key));
    }

    public static String getAppId(Context context) throws PackageManager.NameNotFoundException {
        return getMetaData(context, META_APP_ID);
    }

    public static String getAds(Context context) throws PackageManager.NameNotFoundException {
        return getMetaData(context, META_AD_ID);
    }
}
