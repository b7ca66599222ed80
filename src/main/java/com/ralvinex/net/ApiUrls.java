/*
 * Returns the API base address. It picks https or http by reading XYPaySDK.isHttps on each call,
 * so changing that flag affects every later request.
 */
package com.ralvinex.net;

import com.xy.xypay.utils.XYPaySDK;

public final class ApiUrls {
    public static String getBaseUrl() {
        if (XYPaySDK.isHttps) {
            return "https://api.game-sdk.example";
        } else {
            return "http://api.game-sdk.example";
        }
    }
}
