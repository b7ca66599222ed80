package com.dalvolin.utils;

/**
 * 字符串工具，与账号SDK的 StringUtils 相同。
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** null 或 "" 为空 */
    public static boolean isEmpty(String str) {
        return com.ralvinex.utils.StringUtils.isEmpty(str);
    }
}
