/*
 * Checks overlay permission for the float ball, wipes saved accounts through AccountManager, and
 * masks account names for display; all four masking methods end up in formatAccount.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ralvinex.account.AccountManager;

/**
 * 悬浮窗权限（悬浮球要用系统悬浮窗）、本机保存的账号数据和账号显示时的打码。
 */
public final class AccountUtils {

    /**
     * 是否能显示悬浮窗：Android 6.0 起看是否已授予悬浮窗权限，更早的系统安装时即已授予。
     */
    public static boolean isFloat(Context context) {
        // Without a context there is nothing to ask, so the ball counts as not allowed.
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
        // Each saved name is removed one at a time through AccountManager.removeAccount; the
        // context is used only for the preference.
        AccountManager manager = AccountManager.getInstance();
        for (String name : manager.getAccountNames()) {
            manager.removeAccount(name);
        }
        PreferenceUtils.setLastUserLogin(context, "");
    }

    /**
     * 账号显示时打码。formatAccount、maskAccount、formatUsername、maskName 是同一个打码：
     * 8 位及以上留前 3 位和后 4 位（13812345678 -> 138****5678），
     * 3 到 7 位留首尾各 1 位（player -> p****r），更短的原样显示。
     * 调用方靠结果里的 "*" 分辨输入框里是打码的账号还是用户新输入的账号。
     */
    public static String formatAccount(String account) {
        // Null turns into an empty string, which contains no "*".
        if (account == null) {
            return "";
        }
        int len = account.length();
        if (len >= 8) {
            // Exactly four stars whatever the length, so abcdefghijkl (12 characters) gives
            // abc****ijkl, and every long account shows as 11 characters.
            return account.substring(0, 3) + "****" + account.substring(len - 4);
        }
        if (len >= 3) {
            // All but the two ends become stars, len-2 of them: abc gives a*c, and 7 characters
            // give 5 stars.
            StringBuilder sb = new StringBuilder();
            sb.append(account.charAt(0));
            for (int i = 1; i < len - 1; i++) {
                sb.append('*');
            }
            sb.append(account.charAt(len - 1));
            return sb.toString();
        }
        // One or two characters come back unmasked, so the result has no "*".
        return account;
    }

    public static String maskAccount(String account) {
        return formatAccount(account);
    }

    public static String formatUsername(String username) {
        return formatAccount(username);
    }

    public static String maskName(String name) {
        return formatAccount(name);
    }
}
