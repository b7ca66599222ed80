/*
 * Null-or-empty test and an 11-digit mobile number check.
 */
package com.ralvinex.utils;

import java.util.regex.Pattern;

public final class StringUtils {

    /**
     * 手机号：1 开头，第二位 3-9，共 11 位数字。
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(String str) {
        // A string of spaces does not count as empty.
        return str == null || str.length() == 0;
    }

    public static boolean isPhoneNumberValid(String phone) {
        // For example, 13812345678 passes and 12812345678 fails on its second digit.
        return !isEmpty(phone) && PHONE.matcher(phone).matches();
    }
}
