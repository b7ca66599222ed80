/*
 * Main-looper handler for PayCenterActivity's payment messages. For WeChat (2) and Alipay (3) it
 * sends an order through XYHttpUtils with the activity's netCallback. The endpoint and base URL
 * come from the static weixin_type or alipay_type, and the activity's onSuccess then starts the
 * matching plugin. QQ (4) opens the pay page in a WebView that is added to the activity on first
 * use. The Alipay result (5) is turned into a game status before the page finishes. Each order
 * starts from a copy of PayManager's params plus the action and pay_id chosen on the page.
 */
package com.dalvolin.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dalvolin.core.PayManager;
import com.dalvolin.net.NetWorkAction;
import com.dalvolin.net.XYHttpUtils;
import com.dalvolin.utils.ToastUtils;
import com.dalvolin.utils.YpfUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付页的消息处理。
 * what=1 记录调起的支付渠道（obj 1 微信，2 支付宝）；
 * what=2/3 按支付配置的 weixin_type/alipay_type 向服务器下单，回复交给页面的 onSuccess 调起对应插件；
 * what=4 QQ 钱包在页面内的网页中支付；
 * what=5 支付宝的支付结果（obj 为结果 Map）交给游戏并关闭页面。
 */
final class PayHandler extends Handler {
    /**
     * Values 2 to 4 choose a payment method. Value 5 is posted by AlipayQuickPayRunnable with the
     * SDK result Map.
     */
    static final int SDK_PAY_CHANNEL = 1;
    static final int SDK_PAY_FLAG_WX = 2;
    static final int SDK_PAY_FLAG_ALIPAY = 3;
    static final int SDK_PAY_FLAG_QQ = 4;
    static final int SDK_ALIPAY_RESULT = 5;

    /** weixin_type：威富通WAP、现在支付、微信官方SDK、汇付宝 */
    static final int WEIXIN_TYPE_SWIFTPASS = 1;
    static final int WEIXIN_TYPE_IPAYNOW = 2;
    static final int WEIXIN_TYPE_OFFICIAL = 3;
    static final int WEIXIN_TYPE_HEEPAY = 4;

    /** alipay_type：服务器生成订单、备用通道、汇付宝、客户端签名（快捷支付） */
    static final int ALIPAY_TYPE_ORDER = 1;
    static final int ALIPAY_TYPE_SUZ = 2;
    static final int ALIPAY_TYPE_HEEPAY = 3;
    static final int ALIPAY_TYPE_QUICK = 4;

    final PayCenterActivity activity;

    PayHandler(PayCenterActivity activity) {
        // Bound to the main looper, so the activity and the WebView are touched on the UI thread
        // whichever thread posts.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        PayManager manager = PayManager.getInstance();
        switch (msg.what) {
            case SDK_PAY_CHANNEL:
                // obj must be a non-null Integer, because the cast unboxes it into the field.
                activity.sdk_pay_channel = (Integer) msg.obj;
                break;
            case SDK_PAY_FLAG_WX:
                switch (PayCenterActivity.weixin_type) {
                    case WEIXIN_TYPE_SWIFTPASS:
                        requestOrder(NetWorkAction.EVENT_WEIXING_PAY, manager.getPayUrl(), "weixin_action", "use_wx_header");
                        break;
                    case WEIXIN_TYPE_IPAYNOW:
                        requestOrder(NetWorkAction.EVENT_WEIXINCURRENT_PAY, manager.getPayUrl(), "weixin_action", "use_wx_header");
                        break;
                    case WEIXIN_TYPE_OFFICIAL:
                        requestOrder(NetWorkAction.EVENT_WEIXINOFFICIAL_PAY, manager.getOfficialUrl(), "weixin_action", "use_wx_header");
                        break;
                    case WEIXIN_TYPE_HEEPAY:
                        requestOrder(NetWorkAction.EVENT_WEIXINHFB_PAY, manager.getPayUrl(), "weixin_action", "use_wx_header");
                        break;
                    // An unknown type only shows a toast. No request is sent and the game gets no
                    // status from this branch.
                    default:
                        ToastUtils.showShortToast(activity, "暂不支持该支付方式");
                        break;
                }
                break;
            case SDK_PAY_FLAG_ALIPAY:
                switch (PayCenterActivity.alipay_type) {
                    case ALIPAY_TYPE_ORDER:
                        requestOrder(NetWorkAction.EVENT_ALIPAY, manager.getPayUrl(), "alipay_action", "use_ali_header");
                        break;
                    case ALIPAY_TYPE_SUZ:
                        requestOrder(NetWorkAction.EVENT_ALIPAY_SUZ, manager.getPayUrl(), "alipay_action", "use_ali_header");
                        break;
                    case ALIPAY_TYPE_HEEPAY:
                        requestOrder(NetWorkAction.EVENT_HFB_ALIPAY, manager.getPayUrl(), "alipay_action", "use_ali_header");
                        break;
                    case ALIPAY_TYPE_QUICK:
                        requestOrder(NetWorkAction.EVENT_ALIPAY_QUICK, manager.getOfficialUrl(), "alipay_action", "use_ali_header");
                        break;
                    // Same rule as for WeChat: an unknown alipay_type sends no order.
                    default:
                        ToastUtils.showShortToast(activity, "暂不支持该支付方式");
                        break;
                }
                break;
            case SDK_PAY_FLAG_QQ:
                openQQPay(manager);
                break;
            case SDK_ALIPAY_RESULT:
                // obj is the Map posted by AlipayQuickPayRunnable, which came from payV2.
                Map<String, String> result = (Map<String, String>) msg.obj;
                String status = result.get("resultStatus");
                // "9000" gives 5000 and "6001" gives 5002. Any other status, including a missing
                // one (null), gives 5001.
                if (TextUtils.equals(status, "9000")) {
                    manager.notifyPayResult(PayManager.PAY_SUCCESS);
                } else if (TextUtils.equals(status, "6001")) {
                    manager.notifyPayResult(PayManager.PAY_CANCEL);
                } else {
                    manager.notifyPayResult(PayManager.PAY_FAIL);
                }
                // Finishes only after notifying. notifyPayResult has already cleared the callback,
                // so any later status for this payment is dropped.
                activity.finish();
                break;
        }
    }

    /**
     * 下单参数：订单基本参数、pay_rmb，加上该支付方式的 action 和所选的 pay_id。
     */
    private Map<String, String> orderParams(String actionKey) {
        // Copied so that action and pay_id never land in PayManager's shared payParams.
        Map<String, String> params = new HashMap<String, String>(PayManager.getInstance().getPayParams());
        // A key missing from mapAction puts null here, and formBody sends it as an empty value.
        params.put("action", activity.mapAction.get(actionKey));
        params.put("pay_id", String.valueOf(PayCenterActivity.mCheckedPayId));
        return params;
    }

    /**
     * 向 baseUrl + action.urlSuffix 下单；配置的 use_*_header 为 "1" 时带上 Referer。
     */
    private void requestOrder(NetWorkAction action, String baseUrl, String actionKey, String headerKey) {
        XYHttpUtils http = new XYHttpUtils(activity.netCallback, action);
        // The Referer header is added only when the configured value is exactly "1", and it
        // carries the base URL without the suffix.
        if (TextUtils.equals(activity.mapAction.get(headerKey), "1")) {
            http.addHeader("Referer", baseUrl);
        }
        YpfUtils.currentTopActivity = activity;
        http.postWithProgress(baseUrl, orderParams(actionKey));
    }

    /**
     * QQ 钱包：把下单参数 POST 到支付地址，在页面上的网页中完成支付。
     */
    private void openQQPay(PayManager manager) {
        // The WebView and its layout are built once per activity and reused on later QQ taps. The
        // settings and client are applied before the first load.
        if (activity.mWebView == null) {
            activity.mWebView = new WebView(activity);
            activity.setWebViewProperty();
            activity.setWebViewClient();
            activity.mLayout = new LinearLayout(activity);
            activity.mLayout.addView(activity.mWebView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            activity.addContentView(activity.mLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // If encoding fails, the body stays "" and the page receives an empty POST.
        String body = "";
        try {
            body = XYHttpUtils.formBody(orderParams("qq_action"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Posts straight to payUrl with no NetWorkAction suffix.
        activity.mWebView.postUrl(manager.getPayUrl(), body.getBytes());
    }
}
