/*
 * Robolectric tests of the pay path from MainActivity.pay(json): argument and login checks, the
 * pay config from the stub PayServer, the PayCenterActivity page and the order each method sends,
 * ending in OnPayResult at the engine. setUp stores a logged-in session for an account registered
 * on the stub AccountServer and starts MainActivity. openPage and result then drive both
 * activities by hand, pausing and resuming them as the system would around the page. The
 * PostingWebView shadow records the web view's POST so the QQ test can send it itself.
 */
package com.dalvolin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.AlviNex.ChuanQi.MainActivity;
import com.dalvolin.utils.ResourceHelper;
import com.gamesdk.stub.AccountServer;
import com.gamesdk.stub.PayServer;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.FloatView;
import com.ralvinex.utils.FloatWindowManager;
import com.ralvinex.utils.PreferenceUtils;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import support.TestEnv;

/**
 * The engine's pay(json) on MainActivity, the pay config, the pay page and each pay method handed
 * to its plug-in stand-in (all answer unpaid), the result back to the engine as OnPayResult.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PayCenterTest.PostingWebView.class)
public class PayCenterTest {

    /** What the engine hands to pay(json). */
    public static final String PAY_JSON = "{\"userId\":\"r1\",\"userName\":\"Hero\",\"notifyUri\":\"http://game.example/notify\","
        + "\"amount\":\"6\",\"appExt1\":\"\",\"appExt2\":\"\",\"appName\":\"ChuanQi\",\"orderId\":\"G1\",\"productId\":\"p6\","
        + "\"productName\":\"60 gems\",\"sid\":\"s1\"}";

    Application app;
    ActivityController<MainActivity> mainCtl;
    ActivityController<PayCenterActivity> pageCtl;
    PayCenterActivity page;
    /**
     * The account's uid as the server gave it, expected as open_uid in orders and stats.
     */
    String uid;

    /** The web view's POST, which the Robolectric web view does not carry out (the test plays the browser). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Holds only the last POST; each call overwrites both fields.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @Before
    public void setUp() {
        TestEnv.servers();
        TestEnv.resetSdk();
        PayServer.reset();
        app = RuntimeEnvironment.getApplication();
        // the session the app's login leaves for an account of the account server
        uid = String.valueOf(AccountServer.registerAccount("payer01", "pass1234", "", ""));
        PreferenceUtils.setUid(app, uid);
        PreferenceUtils.setToken(app, AccountServer.getAccount("payer01").getToken());
        PreferenceUtils.setUserName(app, "payer01");
        // pay() checks this flag; tearDown clears it so the next test starts logged out.
        BaseAnchorImpl.sIsLoginSuccess = true;
        TestEnv.startMain();
        mainCtl = TestEnv.main;
    }

    /** The ball's window goes with this test's looper (the next test has a new one); logged out again. */
    @After
    public void tearDown() {
        FloatWindowManager.getInstance().hide();
        TestEnv.waitFor(() -> true, 0);
        BaseAnchorImpl.sIsLoginSuccess = false;
    }

    private View view(String name) {
        return page.findViewById(ResourceHelper.getResourceId(page, "id", name));
    }

    private boolean ballShown() {
        // Any FloatView among the window manager's views counts as the ball.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View v : wm.getViews()) {
            if (v instanceof FloatView) {
                return true;
            }
        }
        return false;
    }

    /** The engine asks to pay: the config request, then the pay page opens over the game. */
    private void openPage() {
        mainCtl.get().pay(PAY_JSON);
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes intents, so the loop skips others started before the
        // page instead of failing on them.
        assertTrue("pay page opened", TestEnv.waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null
                && i.getComponent().getClassName().equals(PayCenterActivity.class.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        }, 10000));
        // Robolectric starts no activity by itself, so main is paused and the page is built from
        // the captured intent.
        mainCtl.pause();
        pageCtl = Robolectric.buildActivity(PayCenterActivity.class, next[0]).setup();
        page = pageCtl.get();
        // The amount 6 from PAY_JSON must appear as "￥ 6元", and the ball must be hidden while the
        // page is open.
        assertEquals("￥ 6元", ((android.widget.TextView) view("recharge_money")).getText().toString());
        assertFalse("ball hidden on the pay page", ballShown());
    }

    /** Chooses a method, presses pay, waits for the result at the engine, and the page closes. */
    private int pay(String container) throws Exception {
        // Cleared so an OnPayResult left from an earlier round in the same test is not read as
        // this one.
        UnityPlayer.messages.clear();
        view(container).performClick();
        view("payButton").performClick();
        return result();
    }

    /** The state the engine got, once the page has finished; the page is closed as the system does. */
    private int result() throws Exception {
        assertTrue("result at the engine", TestEnv.waitFor(() -> TestEnv.engineMessage("OnPayResult") != null, 10000));
        assertTrue("page finished", TestEnv.waitFor(() -> page.isFinishing(), 10000));
        // Order follows the system's: page paused, main resumed, then page stopped and destroyed;
        // the ball must be back afterwards.
        pageCtl.pause();
        mainCtl.resume();
        pageCtl.stop().destroy();
        assertTrue("ball back after the pay page", ballShown());
        return new JSONObject(TestEnv.engineMessage("OnPayResult")).getInt("state");
    }

    private PayServer.Order lastOrder() {
        List<PayServer.Order> orders = PayServer.getOrders();
        // The newest order is the last; with no order at all this throws.
        return orders.get(orders.size() - 1);
    }

    @Test
    public void wechatOrderGoesToThePluginOfTheConfiguredType() throws Exception {
        String[] paths = {"/cashier/order/wx_wap", "/cashier/order/wx_ipaynow", "/official/order/wx_official",
            "/cashier/order/wx_heepay"};
        // weixin_type 1 to 4 selects the path at index type-1, e.g. type 3 sends to
        // /official/order/wx_official, while pay_id stays 1 every time.
        for (int type = 1; type <= 4; type++) {
            PayServer.setConfig("weixin_type", type);
            openPage();
            assertEquals(paths[type - 1], 5002, pay("wechatContainer"));
            PayServer.Order order = lastOrder();
            assertEquals(paths[type - 1], order.path);
            assertEquals(uid, order.openUid);
            assertEquals("6", order.amount);
            assertEquals("G1", order.appOrderId);
            assertEquals("1", order.params.get("pay_id"));
        }
        // Four rounds give four page and four button stats; no page was closed, so no close stat.
        assertTrue("page and button tracked", TestEnv.waitFor(() -> PayServer.getStatCount("/pay/stat/page") == 4
            && PayServer.getStatCount("/pay/stat/button") == 4, 5000));
        assertEquals(0, PayServer.getStatCount("/pay/stat/close"));
    }

    @Test
    public void alipayOrderGoesToThePluginOfTheConfiguredType() throws Exception {
        String[] paths = {"/cashier/order/alipay", "/cashier/order/alipay_suz", "/cashier/order/ali_heepay",
            "/official/order/alipay_quick"};
        for (int type = 1; type <= 4; type++) {
            PayServer.setConfig("alipay_type", type);
            openPage();
            assertEquals(paths[type - 1], 5002, pay("alipayContainer"));
            PayServer.Order order = lastOrder();
            assertEquals(paths[type - 1], order.path);
            // action alipay and pay_id 2 are the same for every alipay type.
            assertEquals("alipay", order.params.get("action"));
            assertEquals("2", order.params.get("pay_id"));
        }
    }

    @Test
    public void qqPaysOnTheCashierPageInTheWebView() throws Exception {
        openPage();
        UnityPlayer.messages.clear();
        view("qqPay").performClick();
        view("payButton").performClick();
        // The web view exists only after pay is pressed; Shadow.extract then reaches the
        // PostingWebView holding the POST.
        TestEnv.waitFor(() -> page.mWebView != null, 2000);
        PostingWebView web = Shadow.extract(page.mWebView);
        assertEquals(PayServer.baseUrl() + PayServer.CASHIER_PATH, web.postedUrl);
        // the browser's part: post the order, show the cashier page, follow its only link (cancel)
        HttpURLConnection conn = (HttpURLConnection) new URL(web.postedUrl).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(web.postedData);
        }
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            in.transferTo(html);
        }
        // The cancel link's href is taken from the HTML; &amp; is turned back into & before use,
        // as a browser decodes it.
        Matcher cancel = Pattern.compile("id=\"cancel\" href=\"([^\"]+)\"").matcher(html.toString("UTF-8"));
        assertTrue(html.toString("UTF-8"), cancel.find());
        assertEquals("qq", lastOrder().method);
        assertEquals("3", lastOrder().params.get("pay_id"));
        // Handing the link to the page's WebViewClient stands for the browser following it; the
        // page must turn it into a 5002 result.
        web.getWebViewClient().shouldOverrideUrlLoading(page.mWebView, cancel.group(1).replace("&amp;", "&"));
        assertEquals(5002, result());
    }

    @Test
    public void pageShowsTheAllowedMethodsAndClosingCancels() throws Exception {
        // qq set to 1 in the config must leave QQ hidden while WeChat and Alipay stay visible.
        PayServer.setConfig("qq", 1);
        assertTrue("ball shown once logged in", TestEnv.waitFor(this::ballShown, 2000));
        openPage();
        assertEquals(View.VISIBLE, view("wechatContainer").getVisibility());
        assertEquals(View.VISIBLE, view("alipayContainer").getVisibility());
        assertEquals(View.GONE, view("qqPay").getVisibility());
        view("closeButton").performClick();
        assertEquals(5002, result());
        assertTrue(TestEnv.waitFor(() -> PayServer.getStatCount("/pay/stat/close") == 1, 5000));
        // The first stat recorded carries the session's uid as open_uid.
        assertEquals(uid, PayServer.getStats().get(0).params.get("open_uid"));
        assertTrue(PayServer.getOrders().isEmpty());
    }

    @Test
    public void refusedOrderFailsThePay() throws Exception {
        openPage();
        // weixin_action closed is set after the page opened, so the refusal comes when the order
        // is placed: 5001 and a toast.
        PayServer.setConfig("weixin_action", "closed");
        assertEquals(5001, pay("wechatContainer"));
        assertEquals("支付方式不符", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void argumentCheckStopsThePayWithItsCode() {
        // Each case swaps one field of PAY_JSON for a bad value and expects its toast, e.g. amount
        // 0 gives 金额无效.
        String[][] cases = {
            {"\"amount\":\"6\"", "\"amount\":\"0\"", "金额无效"},
            {"\"productName\":\"60 gems\"", "\"productName\":\"\"", "产品名称为空"},
        };
        for (String[] c : cases) {
            mainCtl.get().pay(PAY_JSON.replace(c[0], c[1]));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        BaseAnchorImpl.sIsLoginSuccess = false;
        mainCtl.get().pay(PAY_JSON);
        assertEquals("未登录或APP_KEY无效", ShadowToast.getTextOfLatestToast());
        // sIsLoginSuccess is still false here, so the missing-init toast must take precedence over
        // the login toast.
        BaseAnchorImpl.sAppContext = null;
        mainCtl.get().pay(PAY_JSON);
        assertEquals("未调用XYPaySDK.init()方法.", ShadowToast.getTextOfLatestToast());
        // After 300 ms neither a request nor an OnPayResult may have appeared: every failed check
        // stops before the network.
        TestEnv.waitFor(() -> false, 300);
        assertTrue(PayServer.getRequests().isEmpty());
        assertEquals(null, TestEnv.engineMessage("OnPayResult"));
    }
}
