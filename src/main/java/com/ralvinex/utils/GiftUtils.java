/*
 * Converts the server's remaining-gift counts from text to int.
 */
package com.ralvinex.utils;

/**
 * 礼包剩余数量（服务器给的是字符串）。toInt 与 parseLeftCount 是同一个转换，空或不是数字时为 0。
 */
public final class GiftUtils {

    public static int toInt(String value) {
        if (StringUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // Trimming lets " 5 " give 5; a number beyond int range, such as 3000000000, throws
            // and gives 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseLeftCount(String left) {
        return toInt(left);
    }
}
