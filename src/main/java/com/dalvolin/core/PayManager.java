/*
 * Holds the state of one payment in a process-wide singleton. setPayConfig stores the base URLs
 * and the signing key, rebuilds payParams from the game's XPayArg, and registers the plugin
 * listeners. PayHandler copies payParams for each order request. Plugin listeners, PayHandler's
 * Alipay result message, PayWebViewClient and page close all report through notifyPayResult. It
 * takes DalvoLinAnchor.payCallback and clears it, so a stored callback hears at most one status.
 * Statistics posts go out with no callback, and their replies are dropped.
 */
package com.dalvolin.core;

import android.content.Context;

import com.a.a.b.f.b;
import com.dalvolin.net.NetWorkAction;
import com.dalvolin.net.XYHttpUtils;
import com.dalvolin.utils.DalvoLinAnchor;
import com.heepay.plugin.api.HeepayPlugin;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ralvinex.utils.AppInfoUtils;
import com.switfpass.pay.activity.PayPlugin;
import com.xy.xypay.bean.XPayArg;
import com.xy.xypay.inters.XYPayCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付中心的状态：本次支付的配置和下单参数、支付页统计上报、各支付插件的结果回到游戏的支付回调。
 */
public class PayManager {

    /** 支付结果：成功、失败、取消 */
    public static final int PAY_SUCCESS = 5000;
    /**
     * Plugin codes are mapped onto these three values by toPayStatus before the game sees them.
     */
    public static final int PAY_FAIL = 5001;
    public static final int PAY_CANCEL = 5002;

    /**
     * Created lazily under the class lock in getInstance and never reset, so the fields below
     * outlive each payment.
     */
    private static PayManager instance;

    /** 支付宝快捷支付签名用的私钥（支付配置的 PRIVATE） */
    public String alipayPrivateKey = "";

    /**
     * Base URL for most order requests and for the QQ wallet web page, which posts to it with no
     * suffix.
     */
    private String payUrl;

    /**
     * Base URL used only for WeChat official-SDK orders and Alipay quick-pay orders.
     */
    private String officialUrl;

    private int alipayType;

    /**
     * Final map that is cleared and refilled in place. getPayParams hands out this same object, so
     * callers that add keys copy it first, as PayHandler.orderParams does.
     */
    private final Map<String, String> payParams = new HashMap<String, String>();

    /**
     * Makes plugin registration happen on the first setPayConfig only. The singleton lives for the
     * process, so the listeners stay registered across payments.
     */
    private boolean pluginListenersSet = false;

    private PayManager() {
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * 保存支付配置，生成下单参数，并登记各支付插件的结果监听。
     */
    public void setPayConfig(Context context, XPayArg arg, String payUrl, String officialUrl,
                             String privateKey, int alipayType) {
        this.payUrl = payUrl;
        this.officialUrl = officialUrl;
        this.alipayPrivateKey = privateKey == null ? "" : privateKey;
        this.alipayType = alipayType;
        // Refilling the existing map instead of replacing it keeps any reference from getPayParams
        // pointing at the current order.
        payParams.clear();
        payParams.putAll(buildOrderParams(context, arg));
        // pay_rmb carries the same AMOUNT as the amount key from buildOrderParams; alipay_type is
        // stored as its decimal string.
        payParams.put("pay_rmb", arg.AMOUNT);
        payParams.put("alipay_type", String.valueOf(alipayType));
        // Safe to call on every config reply, because later calls return at once.
        setPluginListeners();
    }

    /** 下单参数（含 pay_rmb） */
    public Map<String, String> getPayParams() {
        // Returns the live map, not a copy.
        return payParams;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getOfficialUrl() {
        return officialUrl;
    }

    /**
     * 游戏订单的基本参数，支付配置和下单请求都带上。
     */
    public static Map<String, String> buildOrderParams(Context context, XPayArg arg) {
        // A fresh map on each call, so the config request and payParams never share entries.
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", getAppId(context));
        params.put("open_uid", arg.OPEN_UID);
        params.put("app_user_id", arg.APP_USER_ID);
        params.put("app_user_name", arg.APP_USER_NAME);
        params.put("app_name", arg.APP_NAME);
        params.put("app_order_id", arg.APP_ORDER_ID);
        params.put("amount", arg.AMOUNT);
        params.put("product_id", arg.PRODUCT_ID);
        params.put("product_name", arg.PRODUCT_NAME);
        params.put("notify_uri", arg.NOTIFY_URI);
        // Only the two extension fields and SID are defaulted to "". Other null fields stay null
        // in the map, and formBody later sends them as empty values.
        params.put("app_ext1", arg.APP_EXT1 == null ? "" : arg.APP_EXT1);
        params.put("app_ext2", arg.APP_EXT2 == null ? "" : arg.APP_EXT2);
        params.put("sid", arg.SID == null ? "" : arg.SID);
        return params;
    }

    /**
     * Any exception from AppInfoUtils.getAppId yields "", so requests still go out with an empty
     * app_id instead of failing.
     */
    static String getAppId(Context context) {
        try {
            return AppInfoUtils.getAppId(context);
        } catch (Exception e) {
            return "";
        }
    }

    /** 统计：打开支付页 */
    public void sendPayPage(Context context, String openUid) {
        sendStat(context, NetWorkAction.EVENT_PAY_PAGE, openUid, null);
    }

    /** 统计：关闭支付页。关闭即取消本次支付。 */
    public void sendPayPageClose(Context context, String openUid) {
        sendStat(context, NetWorkAction.EVENT_PAY_PAGE_CLOSE, openUid, null);
        // If a result was already delivered, payCallback is null by now and this cancel reaches no
        // one.
        notifyPayResult(PAY_CANCEL);
    }

    /** 统计：点击支付按钮，payId 1 微信，2 支付宝，3 QQ */
    public void sendPayButton(Context context, String openUid, String payId) {
        sendStat(context, NetWorkAction.EVENT_PAY_BUTTON, openUid, payId);
    }

    /**
     * app_order_id is added only while a payment argument is set, and pay_id only for the button
     * event.
     */
    private void sendStat(Context context, NetWorkAction action, String openUid, String payId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", getAppId(context));
        params.put("open_uid", openUid == null ? "" : openUid);
        if (DalvoLinAnchor.xPayArg != null) {
            params.put("app_order_id", DalvoLinAnchor.xPayArg.APP_ORDER_ID);
        }
        if (payId != null) {
            params.put("pay_id", payId);
        }
        // 统计上报不关心回复
        new XYHttpUtils(null, action).postSilently(DalvoLinAnchor.getPayBaseUrl(), params);
    }

    /**
     * 把本次支付的结果（5000/5001/5002）交给游戏的支付回调，每次支付只交一次。
     */
    public synchronized void notifyPayResult(int status) {
        // Reading and clearing under the monitor makes the first caller win. For example, a plugin
        // success (5000) followed by page close delivers only 5000; the later cancel finds null.
        XYPayCallback callback = DalvoLinAnchor.payCallback;
        DalvoLinAnchor.payCallback = null;
        if (callback != null) {
            callback.onPayFinished(status);
        }
    }

    /** 插件结果：成功、取消之外都算失败 */
    static int toPayStatus(int result, int success, int cancel) {
        // Maps a plugin result to a game status. A result equal to the plugin's success code gives
        // 5000, its cancel code gives 5002, and anything else, such as an error code, gives 5001.
        if (result == success) {
            return PAY_SUCCESS;
        }
        return result == cancel ? PAY_CANCEL : PAY_FAIL;
    }

    private void setPluginListeners() {
        if (pluginListenersSet) {
            return;
        }
        pluginListenersSet = true;
        // Each listener passes its own plugin's success and cancel constants to toPayStatus. The
        // token, order or prepay id argument is not used.
        PayPlugin.setPayResultListener(new PayPlugin.PayResultListener() {
            @Override
            public void onPayResult(String tokenId, int result) {
                notifyPayResult(toPayStatus(result, PayPlugin.PAY_SUCCESS, PayPlugin.PAY_CANCEL));
            }
        });
        IpaynowPlugin.getInstance().setPayResultListener(new IpaynowPlugin.PayResultListener() {
            @Override
            public void onPayResult(String order, int result) {
                notifyPayResult(toPayStatus(result, IpaynowPlugin.PAY_SUCCESS, IpaynowPlugin.PAY_CANCEL));
            }
        });
        b.setPayResultListener(new b.PayResultListener() {
            @Override
            public void onPayResult(String prepayId, int result) {
                notifyPayResult(toPayStatus(result, b.PAY_SUCCESS, b.PAY_CANCEL));
            }
        });
        HeepayPlugin.setPayResultListener(new HeepayPlugin.PayResultListener() {
            @Override
            public void onPayResult(String orderId, int result) {
                notifyPayResult(toPayStatus(result, HeepayPlugin.PAY_SUCCESS, HeepayPlugin.PAY_CANCEL));
            }
        });
    }
}
