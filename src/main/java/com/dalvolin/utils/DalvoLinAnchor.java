/*
 * Keeps the static state shared across the payment code: the app context, the current XPayArg and
 * the pending game callback, which notifyPayResult clears. sendPayConfig posts the order params to
 * the pay server's config path with a loading dialog, and the reply goes to a PayResponseHandler
 * built with this instance. getPayBaseUrl also serves the statistics posts.
 */
package com.dalvolin.utils;

import android.app.Activity;
import android.content.Context;

import com.dalvolin.core.PayManager;
import com.dalvolin.net.NetWorkAction;
import com.dalvolin.net.XYHttpUtils;
import com.xy.xypay.bean.XPayArg;
import com.xy.xypay.inters.XYPayCallback;
import com.xy.xypay.utils.XYPaySDK;

import java.util.Map;

/**
 * 支付中心入口：保存本次支付的参数和回调，请求支付配置，回复由 PayResponseHandler 打开支付页。
 */
public class DalvoLinAnchor {

    /** 应用上下文（XYPaySDK.init 写入） */
    public static Context sAppContext;

    /** 本次支付的参数（XYPaySDK.pay 写入） */
    public static XPayArg xPayArg;

    /** 本次支付的回调，结果交出后清空 */
    public static XYPayCallback payCallback;

    public DalvoLinAnchor() {
    }

    /** 支付服务器地址，https 与否跟随 XYPaySDK.isHttps */
    public static String getPayBaseUrl() {
        // XYPaySDK.isHttps is read on each call, so a change takes effect on the next request.
        if (XYPaySDK.isHttps) {
            return "https://pay.game-sdk.example";
        } else {
            return "http://pay.game-sdk.example";
        }
    }

    /**
     * 请求本次支付的配置（可用的支付方式、下单地址），在 activity 上显示加载框。
     */
    public void sendPayConfig(Activity activity) {
        YpfUtils.currentTopActivity = activity;
        // xPayArg must be set before this call, because buildOrderParams reads its fields
        // directly.
        Map<String, String> params = PayManager.buildOrderParams(activity, xPayArg);
        new XYHttpUtils(new PayResponseHandler(this), NetWorkAction.EVENT_GET_PAY_CONFIG)
            .postWithProgress(getPayBaseUrl(), params);
    }
}
