/*
 * Builds the parameter string and the digest used for signing. encode produces a key-sorted query
 * string and md5 hashes any string, so a caller can chain md5(encode(params)); the two methods
 * share no state.
 */
package com.ralvinex.utils.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 签名用的编码：请求参数拼成规范串，字符串取 MD5。
 */
public final class ParamEncoder {

    /**
     * 按参数名升序拼成 "k1=v1&k2=v2"，null 值按空串处理。
     *
     * @param params 请求参数
     * @return 规范参数串
     */
    public static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts keys in natural String order, so the map's own order never
        // changes the result; a null map or null key makes this throw. Values are appended raw,
        // without URL encoding. Example: {b=2, a=null} gives "a=&b=2".
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=");
            if (entry.getValue() != null) {
                sb.append(entry.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * UTF-8 字节的 MD5，32 位小写十六进制。
     *
     * @param str 原文
     * @return MD5 摘要
     */
    public static String md5(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // String.valueOf turns a null argument into the text "null", which is then hashed
            // instead of failing.
            byte[] digest = md5.digest(String.valueOf(str).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // High nibble first, then low; forDigit yields lowercase digits, so byte 0x3A
                // becomes "3a" and the 16 digest bytes become 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
