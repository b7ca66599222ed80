package com.alipay.b.a;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the order-string helper of the Alipay pay service (a billing service): builds the
 * order query string and its RSA2 (SHA256withRSA) signature from the order parameters.
 */
public final class b {

    private b() {
    }

    /** The order as "k=v&k=v" in key order, values URL-encoded. */
    public static String a(Map<String, String> params) {
        return join(params, true);
    }

    /**
     * "sign=..." over the unencoded "k=v&k=v" content, signed with the Base64 PKCS#8 private key.
     * A key that does not parse gives an empty sign, which the pay service rejects.
     */
    public static String a(Map<String, String> params, String rsaKey) {
        String content = join(params, false);
        String sign = "";
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            sign = "";
        }
        return "sign=" + encode(sign);
    }

    /** "k=v&k=v" in key order, the values URL-encoded or not. */
    private static String join(Map<String, String> params, boolean encodeValues) {
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(encodeValues ? encode(params.get(key)) : params.get(key));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
