package com.ralvinex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限：悬浮球要用系统悬浮窗，需要"显示在其他应用上层"的权限。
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
     * 登录页悬浮窗提示里点"确定"：打开本应用的悬浮窗权限设置页，让用户去开启。
     */
    public static void clearAccountData(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // 个别系统没有这个设置页
            Logger.e("open overlay permission settings failed: " + e.getMessage());
        }
    }
}
