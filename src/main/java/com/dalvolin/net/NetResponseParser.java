package com.dalvolin.net;

import com.ralvinex.net.JsonParser;

/**
 * 从 JSON 字符串中取值，与账号SDK的 JsonParser 相同：取不到时 getString 为 ""，getInt 为 -1。
 */
public final class NetResponseParser {

    private NetResponseParser() {
    }

    public static String getString(String str, String key) {
        return JsonParser.getString(str, key);
    }

    public static int getInt(String str, String key) {
        return JsonParser.getInt(str, key);
    }
}
