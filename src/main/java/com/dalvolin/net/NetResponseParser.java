package com.dalvolin.net;

import com.ralvinex.net.JsonParser;

/**
 * 从 JSON 字符串中取值，与账号SDK的 JsonParser 相同：取不到时 getString 为 ""，getInt 为 -1。
 */
public final class NetResponseParser {

    private NetResponseParser() {
    }

    public static String getString(String json, String key) {
        return JsonParser.getString(json, key);
    }

    public static int getInt(String json, String key) {
        return JsonParser.getInt(json, key);
    }
}
