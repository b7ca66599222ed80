package com.a.a.b.f;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for a WeChat-pay-style API (a billing service): the API object of one app id. It takes
 * the pay request it is handed, takes no money, and always answers unpaid through the listener
 * registered with b: PAY_FAIL when the request is incomplete or for another app id, PAY_CANCEL
 * otherwise.
 */
public class a {

    private final Context context;

    private final String appId;

    a(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /** Sends the pay request; false when it cannot be sent. */
    public boolean a(final com.a.a.b.e.a req) {
        if (req == null || context == null) {
            return false;
        }
        boolean complete = !TextUtils.isEmpty(req.c) && TextUtils.equals(req.c, appId)
            && !TextUtils.isEmpty(req.d) && !TextUtils.isEmpty(req.e) && !TextUtils.isEmpty(req.f)
            && !TextUtils.isEmpty(req.g) && !TextUtils.isEmpty(req.h) && !TextUtils.isEmpty(req.i);
        final int result = complete ? b.PAY_CANCEL : b.PAY_FAIL;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (b.payResultListener != null) {
                    b.payResultListener.onPayResult(req.e, result);
                }
            }
        });
        return true;
    }
}
