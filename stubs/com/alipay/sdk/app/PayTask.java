package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the pay call of the Alipay pay service (a billing service). It takes the signed
 * order string it is handed, takes no money, and always answers unpaid in the returned map:
 * resultStatus "4000" (failed) when the order has no content or no sign, "6001" (cancelled)
 * otherwise.
 */
public class PayTask {

    public static final String STATUS_SUCCESS = "9000";
    public static final String STATUS_CANCEL = "6001";
    public static final String STATUS_FAIL = "4000";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Runs the payment; call off the main thread. Keys: resultStatus, result, memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        boolean signed = false;
        if (!TextUtils.isEmpty(orderInfo)) {
            for (String pair : orderInfo.split("&")) {
                if (pair.startsWith("sign=") && pair.length() > "sign=".length()) {
                    signed = true;
                }
            }
        }
        if (activity == null || !signed) {
            result.put("resultStatus", STATUS_FAIL);
            result.put("memo", "订单信息无效");
        } else {
            result.put("resultStatus", STATUS_CANCEL);
            result.put("memo", "用户取消");
        }
        result.put("result", "");
        return result;
    }
}
