package com.heepay.plugin.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the Heepay payment plug-in (a billing service). It takes the order it is handed
 * ("token_id,agent_id,order_id,pay_type"), takes no money, and always answers unpaid through the
 * listener the app registers: PAY_FAIL for an incomplete order, PAY_CANCEL otherwise.
 */
public final class HeepayPlugin {

    public static final int PAY_SUCCESS = 1;
    public static final int PAY_CANCEL = 0;
    public static final int PAY_FAIL = -1;

    /** The plug-in's answer for one order. */
    public interface PayResultListener {
        void onPayResult(String orderId, int result);
    }

    static PayResultListener payResultListener;

    private HeepayPlugin() {
    }

    public static void setPayResultListener(PayResultListener listener) {
        payResultListener = listener;
    }

    public static void pay(Activity activity, String params) {
        String[] parts = params == null ? new String[0] : params.split(",", -1);
        boolean complete = parts.length == 4;
        for (String part : parts) {
            if (TextUtils.isEmpty(part) || "null".equals(part)) {
                complete = false;
            }
        }
        final String orderId = parts.length > 2 ? parts[2] : "";
        final int result = complete ? PAY_CANCEL : PAY_FAIL;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (payResultListener != null) {
                    payResultListener.onPayResult(orderId, result);
                }
            }
        });
    }
}
