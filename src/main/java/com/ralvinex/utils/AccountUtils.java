package com.ralvinex.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ralvinex.account.AccountManager;

/**
 * 悬浮窗权限（悬浮球要用系统悬浮窗）和本机保存的账号数据。
 */
public final class AccountUtils {

    /**
     * 是否能显示悬浮窗：Android 6.0 起看是否已授予悬浮窗权限，更早的系统安装时即已授予。
     */
    public static boolean isFloat(Context context) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * 清除本机保存的账号数据：已保存的账号（内存和账号文件）和上次登录记录。
     */
    public static void clearAccountData(Context context) {
        AccountManager manager = AccountManager.getInstance();
        for (String name : manager.getAccountNames()) {
            manager.removeAccount(name);
        }
        PreferenceUtils.setLastUserLogin(context, "");
    }
}
