package com.switfpass.pay.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.switfpass.pay.bean.RequestMsg;

/**
 * Stand-in for the SwiftPass payment plug-in (a billing service). It takes the order it is handed,
 * takes no money, and always answers unpaid through the listener the app registers: PAY_FAIL when
 * the order has no token or trade type, PAY_CANCEL otherwise.
 */
public final class PayPlugin {

    public static final int PAY_SUCCESS = 1;
    public static final int PAY_CANCEL = 0;
    public static final int PAY_FAIL = -1;

    /** The plug-in's answer for one order. */
    public interface PayResultListener {
        void onPayResult(String tokenId, int result);
    }

    static PayResultListener payResultListener;

    private PayPlugin() {
    }

    public static void setPayResultListener(PayResultListener listener) {
        payResultListener = listener;
    }

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        final String tokenId = msg == null ? null : msg.getTokenId();
        final int result = msg == null || TextUtils.isEmpty(tokenId) || TextUtils.isEmpty(msg.getTradeType())
            ? PAY_FAIL : PAY_CANCEL;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (payResultListener != null) {
                    payResultListener.onPayResult(tokenId, result);
                }
            }
        });
    }
}
