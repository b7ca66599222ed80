/*
 * Shows a payment picker, starts the chosen payment through one of several payment plugins, and
 * reports each step to the PayManager singleton. onCreate reads the order and the enabled payment
 * options from the launching intent and hides options flagged with 1. A tap on the pay button
 * posts a message to PayHandler, which starts the network request. The result comes back through
 * onSuccess, which launches the matching plugin from the response fields. Most option and
 * configuration values sit in static fields, so they are shared by every instance and overwritten
 * on each onCreate.
 */
package com.dalvolin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heepay.plugin.api.HeepayPlugin;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.dalvolin.core.PayManager;
import com.dalvolin.net.NetCallback;
import com.dalvolin.net.NetResponseParser;
import com.dalvolin.net.NetWorkAction;
import com.dalvolin.utils.ResourceHelper;
import com.dalvolin.utils.StringUtils;
import com.dalvolin.utils.ToastUtils;
import com.dalvolin.utils.YpfUtils;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.xy.xypay.bean.XPayArg;
import com.xy.xypay.utils.SdkTtClient;
import com.xy.xypay.utils.XYPaySDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own NetCallback, so network results for every payment route arrive in onSuccess,
 * keyed by NetWorkAction.
 */
public class PayCenterActivity extends Activity implements NetCallback<String> {
    private ImageView mAlipayCheck;
    private ImageView mWechatCheck;
    private ImageView mQQCheck;

    private Button payButton;

    XPayArg mPayArg;

    /**
     * Selected option: 1 is the first check image set (mWechatCheck), 2 is mAlipayCheck, 3 is
     * mQQCheck, as setCheck and onClick map them. Being static, it keeps the previous choice
     * across launches unless onCreate overrides it because an option is hidden.
     */
    public static int mCheckedPayId = 1;

    /**
     * Option flags from the intent's "bean" map; a value of 1 hides the matching option in
     * onCreate.
     */
    private static int alipay;
    private static int weixin;
    private static int qq;
    static int weixin_type;
    static int alipay_type;
    /**
     * Configuration strings from the intent, forwarded to PayManager.setPayConfig; static, so the
     * latest launch wins.
     */
    static String PAY_URL;
    private static String PRIVATE;
    private static String XYPAY_OFFICIAL_URL;
    private LinearLayout ll_pay_center;
    /**
     * Message codes for mHandler: SDK_PAY_CHANNEL is sent from onSuccess after a plugin is
     * launched, the SDK_PAY_FLAG_* codes from the pay button.
     */
    private static final int SDK_PAY_CHANNEL = 1;
    int sdk_pay_channel;
    private static final int SDK_PAY_FLAG_WX = 2;
    private static final int SDK_PAY_FLAG_ALIPAY = 3;
    private static final int SDK_PAY_FLAG_QQ = 4;

    /**
     * Holds this activity as a NetCallback, assigned at the start of onCreate.
     */
    NetCallback netCallback;
    /**
     * Order id from the last server response that carried "order_id"; static, so it outlives the
     * activity, which finishes right after those responses.
     */
    static String mOrderId;

    /**
     * Action switches from the intent; only "sdk_send" is read here, by sendTouPay.
     */
    HashMap<String, String> mapAction = new HashMap<String, String>();
    private com.a.a.b.f.a api;

    LinearLayout mLayout;
    WebView mWebView = null;
    boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        netCallback = this;
        setContentView(ResourceHelper.getResourceId(this, "layout", "xy_activity_pay_center"));
        // The order argument must be present; every later step reads fields of mPayArg, so a
        // missing "pay.arg" extra ends in a NullPointerException.
        mPayArg = (XPayArg) getIntent().getSerializableExtra("pay.arg");
        PayManager.getInstance().sendPayPage(this, mPayArg.OPEN_UID);

        HashMap<String, Integer> payMethods = (HashMap<String, Integer>) getIntent().getSerializableExtra("bean");
        mapAction = (HashMap<String, String>) getIntent().getSerializableExtra("action");
        PAY_URL = getIntent().getStringExtra("PAY_URL");
        XYPAY_OFFICIAL_URL = getIntent().getStringExtra("XYPAY_OFFICIAL_URL");
        PRIVATE = getIntent().getStringExtra("PRIVATE");

        // Each get is unboxed to int, so a key missing from the "bean" map throws a
        // NullPointerException.
        alipay = payMethods.get("alipay");
        weixin = payMethods.get("weixin");
        qq = payMethods.get("qq");
        alipay_type = payMethods.get("alipay_type");
        weixin_type = payMethods.get("weixin_type");
        // Hands the intent values to the PayManager singleton before any payment can be started.
        PayManager.getInstance().setPayConfig(this, mPayArg, PAY_URL, XYPAY_OFFICIAL_URL,PRIVATE,alipay_type);
        // 设置支付金额
        TextView amountText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "recharge_money"));
        amountText.setText("￥ " + mPayArg.AMOUNT + "元");

        mAlipayCheck = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "alipayCheck"));
        mWechatCheck = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "wechatCheck"));
        mQQCheck = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "qqCheck"));

        payButton = (Button) findViewById(ResourceHelper.getResourceId(this, "id", "payButton"));

        LinearLayout wechat = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "wechatContainer"));
        // These locals shadow the static flags, which is why the checks below qualify the fields
        // with the class name.
        LinearLayout alipay = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "alipayContainer"));
        LinearLayout qq = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "qqPay"));
        ll_pay_center = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "ll_pay_center"));

        // The three checks run in order and the last matching one decides the default. Example:
        // weixin=1, alipay=0, qq=1 gives 2, then stays 2 through the alipay check, then the qq
        // check sets 2 because weixin is 1.
        if (PayCenterActivity.weixin == 1) {
            wechat.setVisibility(View.GONE);
            mCheckedPayId = 2;
        }

        if (PayCenterActivity.alipay == 1) {
            alipay.setVisibility(View.GONE);
            mCheckedPayId = 1;
        }

        if (PayCenterActivity.qq == 1) {
            qq.setVisibility(View.GONE);
            mCheckedPayId = PayCenterActivity.weixin == 1 ? 2 : 1;
        }
    }

    /**
     * Blocks repeated taps: the view stops taking clicks and ViewEnableRunnable is posted after
     * the delay. The Handler binds to the calling thread's looper, here the main thread from
     * onClick.
     */
    private static void disabledView(final View v, long delayMillis) {
        v.setClickable(false);
        Handler handle = new Handler();  //延时后恢复点击
        handle.postDelayed(new ViewEnableRunnable(v), delayMillis);
    }

    //检查是否安装了微信app
    final boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        // Stops at the first installed package named "com.tencent.mm"; a null list or no match
        // gives false.
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs only when the Tt channel flag is on and the "sdk_send" action equals "1";
     * TextUtils.equals gives false for a null value. The order id is sent on the SDK's executor,
     * off the main thread.
     */
    final void sendTouPay() {
        String sdkSend = mapAction.get("sdk_send");
        if (SdkTtClient.isTtChannel && TextUtils.equals(sdkSend, "1")) {
            //发送oid
            XYPaySDK.mPayExcutor.execute(new TouPayTask(this, mPayArg.APP_ORDER_ID));
        }
    }

    /**
     * Sets exactly one check image per known id; any other value leaves the images unchanged. Note
     * that id 1 marks mWechatCheck and id 2 marks mAlipayCheck.
     */
    private void setCheck(int payId) {
        switch (payId) {
            case 1:
                mAlipayCheck.setImageResource(ResourceHelper.getResourceId(this, "drawable", "selection_non_checked"));
                mWechatCheck.setImageResource(ResourceHelper.getResourceId(this, "drawable", "selection_checked"));
                mQQCheck.setImageResource(ResourceHelper.getResourceId(this, "drawable", "selection_non_checked"));
                break;
            case 2:
                mAlipayCheck.setImageResource(ResourceHelper.getResourceId(this, "drawable", "selection_checked"));
                mWechatCheck.setImageResource(ResourceHelper.getResourceId(this, "drawable", "selection_non_checked"));
                mQQCheck.setImageResource(ResourceHelper.getResourceId(this, "drawable", "selection_non_checked"));
                break;
            case 3:
                mAlipayCheck.setImageResource(ResourceHelper.getResourceId(this, "drawable", "selection_non_checked"));
                mWechatCheck.setImageResource(ResourceHelper.getResourceId(this, "drawable", "selection_non_checked"));
                mQQCheck.setImageResource(ResourceHelper.getResourceId(this, "drawable", "selection_checked"));
        }
    }

    /**
     * Handler for the layout's clicks, matched by resource ids looked up by name at each click.
     */
    public void onClick(View view) {
        int id = view.getId();
        // Closing reports the page close with the user's open id before finishing.
        if (id == ResourceHelper.getResourceId(this, "id", "closeButton")) {
            PayManager.getInstance().sendPayPageClose(this, mPayArg.OPEN_UID);
            finish();
        } else if (id == ResourceHelper.getResourceId(this, "id", "wechatContainer")) {
            mCheckedPayId = 1;
            setCheck(mCheckedPayId);
        } else if (id == ResourceHelper.getResourceId(this, "id", "alipayContainer")) {
            mCheckedPayId = 2;
            setCheck(mCheckedPayId);
        } else if (id == ResourceHelper.getResourceId(this, "id", "qqPay")) {
            mCheckedPayId = 3;
            setCheck(mCheckedPayId);
        } else if (id == ResourceHelper.getResourceId(this, "id", "payButton")) {
            // The pay button event is reported first with the selected id as text, e.g. "3".
            PayManager.getInstance().sendPayButton(this, mPayArg.OPEN_UID, mCheckedPayId + "");
            Message m;
            // Each choice only posts a message; PayHandler does the actual request. The QQ route
            // locks the button for 5000 ms against 1500 ms for the others. With any other id, only
            // the report is sent.
            switch (mCheckedPayId) {
                case 1:
                    disabledView(payButton, 1500);
                    m = new Message();
                    m.what = SDK_PAY_FLAG_WX;
                    mHandler.sendMessage(m);
                    break;
                case 2:
                    disabledView(payButton, 1500);
                    m = new Message();
                    m.what = SDK_PAY_FLAG_ALIPAY;
                    mHandler.sendMessage(m);
                    break;
                case 3:
                    // The longer lock matches a slower start for this route; a second tap within
                    // five seconds is ignored.
                    disabledView(payButton, 5000);
                    m = new Message();
                    m.what = SDK_PAY_FLAG_QQ;
                    mHandler.sendMessage(m);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with onResume: the progress dialog is closed and the floating window, hidden while
        // this page is visible, is shown again.
        YpfUtils.dismissProgress();
        XYPaySDK.showFloatWindow(this);
    }

    /**
     * Created while the activity is constructed, on the main thread, so messages from onClick and
     * onSuccess are both handled there.
     */
    Handler mHandler = new PayHandler(this);

    /**
     * Routes that start a plugin directly check "code" == 0, finish in both outcomes and report
     * PAY_FAIL on failure. The two Alipay routes check "ret" == 0, only show a toast on failure
     * and keep the page open.
     */
    @Override
    public void onSuccess(NetWorkAction req, String result) {
        switch (req) {
            case EVENT_WEIXING_PAY:
                // Token and order id come from the nested "data" object; the token is passed to
                // the plugin's H5 pay with the WAP trade type.
                if (NetResponseParser.getInt(result, "code") == 0) {
                    String tokenId = NetResponseParser.getString(NetResponseParser.getString(result, "data"), "token_id");
                    mOrderId = NetResponseParser.getString(NetResponseParser.getString(result, "data"), "order_id");
                    //调起接口
                    RequestMsg msg = new RequestMsg();
                    //交易令牌
                    msg.setTokenId(tokenId);
                    //微信wap交易类型
                    msg.setTradeType(MainApplication.PAY_WX_WAP);
                    PayPlugin.unifiedH5Pay(PayCenterActivity.this, msg);
                    // obj 1 tags the launched channel for PayHandler; sendTouPay follows each
                    // successful launch.
                    Message m = new Message();
                    m.what = SDK_PAY_CHANNEL;
                    m.obj = 1;
                    mHandler.sendMessage(m);
                    sendTouPay();
                } else {
                    String message = NetResponseParser.getString(result, "msg");
                    ToastUtils.showLongToast(PayCenterActivity.this, StringUtils.isEmpty(message) ? "请求失败" : message);
                    PayManager.getInstance().notifyPayResult(PayManager.PAY_FAIL);
                }
                // Reached on success and failure alike, so the page closes once the plugin has
                // been started or the error shown.
                finish();
                break;
            // Both Alipay actions share one path: on success the picker layout is hidden and
            // OrderInfoRunnable gets the raw response on a new thread, keeping work off the main
            // thread.
            case EVENT_ALIPAY:
            case EVENT_ALIPAY_SUZ:
                if (NetResponseParser.getInt(result, "ret") == 0) {
                    // success
                    ll_pay_center.setVisibility(View.GONE);
                    new Thread(new OrderInfoRunnable(PayCenterActivity.this, result)).start();
                    sendTouPay();
                } else {
                    String message = NetResponseParser.getString(result, "msg");
                    ToastUtils.showLongToast(PayCenterActivity.this, StringUtils.isEmpty(message) ? "请求失败" : message);
                }
                break;
            // The "ginger" string inside "data" is passed unchanged to the plugin's pay call after
            // the environment check is turned off.
            case EVENT_WEIXINCURRENT_PAY:
                if (NetResponseParser.getInt(result, "code") == 0) {
                    String data = NetResponseParser.getString(result, "data");
                    String gingerPay = NetResponseParser.getString(data, "ginger");
                    IpaynowPlugin plugin = IpaynowPlugin.getInstance().init(PayCenterActivity.this);
                    plugin.unCkeckEnvironment();
                    plugin.pay(gingerPay);
                    sendTouPay();
                } else {
                    String message = NetResponseParser.getString(result, "msg");
                    ToastUtils.showLongToast(PayCenterActivity.this, StringUtils.isEmpty(message) ? "请求失败" : message);
                    PayManager.getInstance().notifyPayResult(PayManager.PAY_FAIL);
                }
                finish();
                break;
            case EVENT_WEIXINOFFICIAL_PAY:
                if (NetResponseParser.getInt(result, "code") == 0) {
                    // Each field of the request object is filled from the matching "data" key, and
                    // the same "appid" value is also used to create the api object before the
                    // request is sent with api.a.
                    com.a.a.b.e.a appData = new com.a.a.b.e.a();

                    appData.c = NetResponseParser.getString(NetResponseParser.getString(result, "data"), "appid");
                    api = com.a.a.b.f.b.a(PayCenterActivity.this, NetResponseParser.getString(NetResponseParser.getString(result, "data"), "appid"));
                    appData.d = NetResponseParser.getString(NetResponseParser.getString(result, "data"), "partnerid");
                    appData.e = NetResponseParser.getString(NetResponseParser.getString(result, "data"), "prepayid");
                    appData.h = NetResponseParser.getString(NetResponseParser.getString(result, "data"), "package");
                    appData.f = NetResponseParser.getString(NetResponseParser.getString(result, "data"), "noncestr");
                    appData.g = NetResponseParser.getString(NetResponseParser.getString(result, "data"), "timestamp");
                    appData.i = NetResponseParser.getString(NetResponseParser.getString(result, "data"), "sign");

                    api.a(appData);
                    Message m = new Message();
                    m.what = SDK_PAY_CHANNEL;
                    m.obj = 1;
                    mHandler.sendMessage(m);
                    sendTouPay();
                } else {
                    String message = NetResponseParser.getString(result, "msg");
                    ToastUtils.showLongToast(PayCenterActivity.this, StringUtils.isEmpty(message) ? "请求失败" : message);
                    PayManager.getInstance().notifyPayResult(PayManager.PAY_FAIL);
                }
                finish();
                break;
            // Token, agent id, pay type and order id all come from "data"; the order id is also
            // kept in the static mOrderId.
            case EVENT_WEIXINHFB_PAY:
                if (NetResponseParser.getInt(result, "code") == 0) {
                    String tokenId = NetResponseParser.getString(NetResponseParser.getString(result, "data"), "token_id");
                    String agent_id = NetResponseParser.getString(NetResponseParser.getString(result, "data"), "agent_id");
                    String pay_type = NetResponseParser.getString(NetResponseParser.getString(result, "data"), "pay_type");
                    mOrderId = NetResponseParser.getString(NetResponseParser.getString(result, "data"), "order_id");
                    //调起sdk
                    HeepayPlugin.pay(PayCenterActivity.this, tokenId + "," + agent_id + "," + mOrderId + "," + pay_type);
                    Message m = new Message();
                    m.what = SDK_PAY_CHANNEL;
                    m.obj = 1;
                    mHandler.sendMessage(m);
                    sendTouPay();
                } else {
                    String message = NetResponseParser.getString(result, "msg");
                    ToastUtils.showLongToast(PayCenterActivity.this, StringUtils.isEmpty(message) ? "请求失败" : message);
                    PayManager.getInstance().notifyPayResult(PayManager.PAY_FAIL);
                }
                finish();
                break;
            // Same as the previous route except that obj is 2 in the channel message, so
            // PayHandler sees which of the two routes ran.
            case EVENT_HFB_ALIPAY:
                if (NetResponseParser.getInt(result, "code") == 0) {
                    String tokenId = NetResponseParser.getString(NetResponseParser.getString(result, "data"), "token_id");
                    String agent_id = NetResponseParser.getString(NetResponseParser.getString(result, "data"), "agent_id");
                    String pay_type = NetResponseParser.getString(NetResponseParser.getString(result, "data"), "pay_type");
                    mOrderId = NetResponseParser.getString(NetResponseParser.getString(result, "data"), "order_id");
                    //调起sdk
                    HeepayPlugin.pay(PayCenterActivity.this, tokenId + "," + agent_id + "," + mOrderId + "," + pay_type);
                    Message m = new Message();
                    m.what = SDK_PAY_CHANNEL;
                    m.obj = 2;
                    mHandler.sendMessage(m);
                    sendTouPay();
                } else {
                    String message = NetResponseParser.getString(result, "msg");
                    ToastUtils.showLongToast(PayCenterActivity.this, StringUtils.isEmpty(message) ? "请求失败" : message);
                    PayManager.getInstance().notifyPayResult(PayManager.PAY_FAIL);
                }
                finish();
                break;
            // Builds the order string on the device: the server supplies only "f_id" and
            // "extra_data.notify_url", and the amount comes from PayManager's stored "pay_rmb".
            case EVENT_ALIPAY_QUICK:
                if (NetResponseParser.getInt(result, "ret") == 0) {
                    // success 支付宝快捷支付，sign需要自行生成
                    String f_id = NetResponseParser.getString(result, "f_id");
                    String payRmb = PayManager.getInstance().getPayParams().get("pay_rmb");
                    String extra_data = NetResponseParser.getString(result, "extra_data");
                    String notify_url = NetResponseParser.getString(extra_data, "notify_url");
                    String privateKey = PayManager.getInstance().alipayPrivateKey;
                    // An empty private key or the literal text "null" is replaced by the constant
                    // below before signing; a null key would throw here.
                    if (privateKey.equals("") || TextUtils.equals(privateKey, "null")) {
                        privateKey = "YOUR_ALIPAY_RSA2_PRIVATE_KEY";
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("app_id", "YOUR_ALIPAY_APP_ID");
                    String body = "gamePay";
                    // Hand-built JSON: with payRmb "6.00" and f_id "F123" it holds
                    // "total_amount":"6.00" and "out_trade_no":"F123", plus a 30-minute timeout.
                    String biz_content = "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\"," +
                            "\"total_amount\":\"" + payRmb + "\",\"subject\":\"" + body + "\",\"body\":\"" +
                            body + "\",\"out_trade_no\":\"" + f_id + "\"}";
                    params.put("biz_content", biz_content);
                    params.put("charset", "utf-8");
                    params.put("method", "alipay.trade.app.pay");
                    params.put("sign_type", "RSA2");
                    // The timestamp uses the device clock and default time zone in the form
                    // yyyy-MM-dd HH:mm:ss.
                    String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                    params.put("timestamp", createTime);
                    params.put("version", "1.0");
                    params.put("notify_url", notify_url);
                    String orderParam = com.alipay.b.a.b.a(params);
                    String sign = com.alipay.b.a.b.a(params, privateKey);
                    // The final order string is the parameter string and the signature result
                    // joined by "&", started on a new thread by AlipayQuickPayRunnable.
                    String orderInfo = orderParam + "&" + sign;
                    new Thread(new AlipayQuickPayRunnable(PayCenterActivity.this, orderInfo)).start();
                    sendTouPay();
                } else {
                    String message = NetResponseParser.getString(result, "msg");
                    ToastUtils.showLongToast(PayCenterActivity.this, StringUtils.isEmpty(message) ? "请求失败" : message);
                }
        }
    }

    /**
     * Requires mWebView to be assigned first; it starts as null.
     */
    protected void setWebViewClient() {
        mWebView.setWebViewClient(new PayWebViewClient(this));
    }

    /**
     * Turns on JavaScript, script-opened windows and DOM storage for mWebView; like
     * setWebViewClient, it needs the view to exist.
     */
    protected void setWebViewProperty() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        XYPaySDK.hideFloatWindow(this);
        // Re-applies the check images from the static selection each time the page returns to the
        // front, including the first show after onCreate.
        setCheck(mCheckedPayId);
    }
}
