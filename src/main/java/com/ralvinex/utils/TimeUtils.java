/*
 * Formats a numeric timestamp string as a date in the device's default locale and time zone.
 */
package com.ralvinex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    /**
     * 把时间戳按 pattern 格式化，例如 ("1700000000", "yyyy/MM/dd") 得到 "2023/11/15"。
     * 10 位以内按秒、更长按毫秒；不是数字时原样返回。
     */
    public static String formatTime(String time, String pattern) {
        if (StringUtils.isEmpty(time)) {
            return "";
        }
        long value;
        try {
            value = Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return time;
        }
        // Values below 100000000000 count as seconds, which covers up to 11 digits: 1700000000
        // becomes 1700000000000 ms, and 1700000000000 is left as is.
        if (value < 100000000000L) {
            value = value * 1000;
        }
        // A new formatter on every call means no formatter is shared between threads; an invalid
        // pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(value));
    }
}
