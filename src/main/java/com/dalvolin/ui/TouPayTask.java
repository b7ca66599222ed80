/*
 * Reports a purchase for an order through SdkTtClient.setPurchase, using the product name, product
 * id and amount from the activity's payment argument.
 */
package com.dalvolin.ui;

import com.xy.xypay.bean.XPayArg;
import com.xy.xypay.utils.SdkTtClient;

/**
 * 把本次订单作为付费事件上报给头条（在 XYPaySDK.mPayExcutor 上执行）。
 */
final class TouPayTask implements Runnable {
    final PayCenterActivity activity;

    private final String orderId;

    TouPayTask(PayCenterActivity activity, String orderId) {
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public final void run() {
        // The argument is read when the task runs, not when it is created.
        XPayArg arg = activity.mPayArg;
        SdkTtClient.setPurchase(orderId, arg.PRODUCT_NAME, arg.PRODUCT_ID, arg.AMOUNT);
    }
}
