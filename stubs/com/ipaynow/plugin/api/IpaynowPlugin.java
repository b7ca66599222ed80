package com.ipaynow.plugin.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the Ipaynow payment plug-in (a billing service). It takes the order string it is
 * handed, takes no money, and always answers unpaid through the listener the app registers:
 * PAY_FAIL when it was not initialised or the order is empty, PAY_CANCEL otherwise.
 */
public final class IpaynowPlugin {

    public static final int PAY_SUCCESS = 1;
    public static final int PAY_CANCEL = 0;
    public static final int PAY_FAIL = -1;

    /** The plug-in's answer for one order string. */
    public interface PayResultListener {
        void onPayResult(String order, int result);
    }

    private static final IpaynowPlugin instance = new IpaynowPlugin();

    PayResultListener payResultListener;

    private Activity activity;

    private IpaynowPlugin() {
    }

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    public IpaynowPlugin init(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** Skips the check of the device environment before paying. */
    public IpaynowPlugin unCkeckEnvironment() {
        return this;
    }

    public void setPayResultListener(PayResultListener listener) {
        payResultListener = listener;
    }

    public void pay(final String order) {
        final int result = activity == null || TextUtils.isEmpty(order) ? PAY_FAIL : PAY_CANCEL;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (payResultListener != null) {
                    payResultListener.onPayResult(order, result);
                }
            }
        });
    }
}
