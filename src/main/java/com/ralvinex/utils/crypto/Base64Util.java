/*
 * Turns bytes into a standard Base64 string on a single line; NO_WRAP drops the line breaks
 * Android's default flag would insert.
 */
package com.ralvinex.utils.crypto;

import android.util.Base64;

/**
 * Base64 编码（标准字母表，不换行），签名结果用它转成字符串。
 */
public final class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
