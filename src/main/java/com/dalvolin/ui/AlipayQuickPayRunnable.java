/*
 * Starts the Alipay SDK with a prepared order string and forwards its result Map to
 * PayCenterActivity's handler as SDK_ALIPAY_RESULT. PayHandler then maps that result to a game
 * status.
 */
package com.dalvolin.ui;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝快捷支付（客户端签名的订单串）：在后台线程调起支付宝，结果发回页面的 handler。
 */
final class AlipayQuickPayRunnable implements Runnable {
    final PayCenterActivity activity;

    private final String orderInfo;

    AlipayQuickPayRunnable(PayCenterActivity activity, String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    @Override
    public final void run() {
        PayTask alipay = new PayTask(activity);
        // payV2 blocks until the Alipay flow returns, so this must run off the main thread. The
        // returned Map holds resultStatus, which PayHandler reads.
        Map<String, String> payResult = alipay.payV2(orderInfo, true);
        Message msg = new Message();
        msg.what = PayHandler.SDK_ALIPAY_RESULT;
        msg.obj = payResult;
        activity.mHandler.sendMessage(msg);
    }
}
