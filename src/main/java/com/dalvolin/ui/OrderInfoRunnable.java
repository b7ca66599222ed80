/*
 * Takes the order string from the data field of a server order reply and runs
 * AlipayQuickPayRunnable with it.
 */
package com.dalvolin.ui;

import com.dalvolin.net.NetResponseParser;

/**
 * 支付宝（服务器生成订单）：从下单回复的 data 中取出订单串，在后台线程调起支付宝，结果发回页面的 handler。
 */
final class OrderInfoRunnable implements Runnable {
    final PayCenterActivity activity;

    private final String result;

    OrderInfoRunnable(PayCenterActivity activity, String result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void run() {
        // Calls run() directly, so Alipay runs on whatever thread runs this task. A missing data
        // field gives "", and Alipay is then started with an empty order string.
        new AlipayQuickPayRunnable(activity, NetResponseParser.getString(result, "data")).run();
    }
}
