/*
 * Signs request parameters by encoding them with ParamEncoder and XXTEA-encrypting that text,
 * keyed by ParamEncoder.md5 of a fixed prefix joined to signKey. It returns the Base64 text, or
 * null when encryption yields null.
 */
package com.ralvinex.utils.crypto;

import java.util.Map;

/**
 * 请求签名器
 */
public final class RequestSigner {

    /**
     * 根据请求参数和签名密钥进行签名,返回签名后的字符串
     *
     * @param requestParams 请求参数
     * @param signKey 签名密钥
     * @return 返回签名后的字符串
     */
    public static String sign(final Map<String, String> requestParams,
                              String signKey) {
        String sign = ParamEncoder.encode(requestParams);
        byte[] encryptData = XxteaCipher.encrypt(sign,
                ParamEncoder.md5("SIGN_SALT_PLACEHOLDER".concat(String.valueOf(signKey))));
        if (encryptData == null) {
            return null;
        }
        return Base64Util.encode(encryptData);
    }

}
