package com.a.a.b.f;

import android.content.Context;

/**
 * Stand-in for a WeChat-pay-style API (a billing service): the factory of API objects and the
 * place the app registers for pay answers.
 */
public final class b {

    public static final int PAY_SUCCESS = 1;
    public static final int PAY_CANCEL = 0;
    public static final int PAY_FAIL = -1;

    /** The answer for one pay request (by prepay id). */
    public interface PayResultListener {
        void onPayResult(String prepayId, int result);
    }

    static PayResultListener payResultListener;

    private b() {
    }

    public static a a(Context context, String appId) {
        return new a(context, appId);
    }

    public static void setPayResultListener(PayResultListener listener) {
        payResultListener = listener;
    }
}
