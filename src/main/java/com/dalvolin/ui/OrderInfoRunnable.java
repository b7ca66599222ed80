package com.dalvolin.ui;

import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.dalvolin.net.NetResponseParser;

import java.util.Map;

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
        String orderInfo = NetResponseParser.getString(result, "data");
        PayTask alipay = new PayTask(activity);
        Map<String, String> payResult = alipay.payV2(orderInfo, true);
        Message msg = new Message();
        msg.what = PayHandler.SDK_ALIPAY_RESULT;
        msg.obj = payResult;
        activity.mHandler.sendMessage(msg);
    }
}
