package com.ralvinex.utils;

/**
 * 账号显示时打码。formatAccount、maskAccount、formatUsername、maskName 是同一个打码：
 * 8 位及以上留前 3 位和后 4 位（13812345678 -> 138****5678），
 * 3 到 7 位留首尾各 1 位（player -> p****r），更短的原样显示。
 * 调用方靠结果里的 "*" 分辨输入框里是打码的账号还是用户新输入的账号。
 */
public final class AccountUtils2 {

    public static String formatAccount(String account) {
        if (account == null) {
            return "";
        }
        int len = account.length();
        if (len >= 8) {
            return account.substring(0, 3) + "****" + account.substring(len - 4);
        }
        if (len >= 3) {
            StringBuilder sb = new StringBuilder();
            sb.append(account.charAt(0));
            for (int i = 1; i < len - 1; i++) {
                sb.append('*');
            }
            sb.append(account.charAt(len - 1));
            return sb.toString();
        }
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
