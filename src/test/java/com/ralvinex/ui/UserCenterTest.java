/*
 * Opens the user centre through the engine's userinfo call and checks its rows: nickname edit,
 * switching account, web pages, hiding the ball and the account security screens. open and
 * security start a logged-in session, with an optional bound phone, and wait for the account info,
 * so each test begins on a loaded page. Results are checked in screen text, preferences,
 * AccountServer's accounts, requests and reports, and messages sent to the engine.
 */
package com.ralvinex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gamesdk.stub.AccountServer;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Sdk;
import support.TestEnv;

/** The user centre the engine opens (userinfo) and the pages it leads to. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * The running session, replaced by open in each test.
     */
    Sdk s;

    /** Logged in (with this phone), the user centre opened by the engine and its account info loaded. */
    void open(String phone) {
        s = Sdk.start(phone);
        s.main.userinfo(null);
        assertEquals(UserCenterActivity.class, s.follow().getClass());
        // The nickname text is filled when the account info arrives, so a non-empty text marks the
        // page as loaded; with no nickname it shows a placeholder.
        assertTrue(Sdk.await(() -> s.text("mg_user_nick_name_tv").length() > 0));
    }

    /**
     * Pages opened from the centre take their address from the "url" extra.
     */
    String url(Intent intent) {
        return intent.getStringExtra("url");
    }

    @Test
    public void accountInfoAndNickChange() throws Exception {
        open("");
        // "未设置昵称" is shown while no nickname is set.
        assertEquals("未设置昵称", s.text("mg_user_nick_name_tv"));
        assertTrue(s.text("mg_user_account_tv"), s.text("mg_user_account_tv").startsWith("账号:"));
        // The name is typed with a space on each side; the shown and stored nickname must be
        // trimmed to "勇者".
        s.click("edit_nick_iv").type("edit_nick_name_et", " 勇者 ").click("confirm_nick_name_tv");
        assertTrue(Sdk.toast("昵称修改成功"));
        assertEquals("勇者", s.text("mg_user_nick_name_tv"));
        assertEquals("勇者", AccountServer.getAccount(Sdk.USER).getNick());
        // an id card given as JSON null is none
        NetResponse info = new NetResponse();
        info.setRet(0);
        info.setData(new org.json.JSONObject("{\"nick\":\"勇者\",\"phone\":\"\",\"idcard\":null}"));
        ((UserCenterActivity) s.screen).onSuccess(NetWorkAction.EVENT_GET_ACCOUNT_INFO, info);
        assertEquals(0, PreferenceUtils.getIdCard(s.app));
    }

    @Test
    public void emptyNickIsNotSent() {
        open("");
        // A name of only spaces closes the edit row without a request: the nickname row returns
        // and the input row hides.
        s.click("edit_nick_iv").type("edit_nick_name_et", "  ").click("confirm_nick_name_tv");
        assertEquals(View.VISIBLE, s.view("nick_name_ll").getVisibility());
        assertEquals(View.GONE, s.view("input_name_ll").getVisibility());
        // The pause lets any request that was sent reach the log before its absence is checked.
        TestEnv.waitFor(() -> false, 300);
        assertFalse(AccountServer.getRequests().contains("POST /user/change_nick"));
    }

    @Test
    public void switchAccount() {
        open("");
        // Answering "否" keeps the centre open and the login flag set.
        s.click("change_account_ll").dialog("否");
        assertFalse(s.screen.isFinishing());
        assertTrue(BaseAnchorImpl.sIsLoginSuccess);
        // Answering "是" closes the centre, clears the stored uid, sends OnLogoutSuc to the engine
        // and logs a /report/click request.
        s.click("change_account_ll").dialog("是");
        assertTrue(s.screen.isFinishing());
        assertEquals("", PreferenceUtils.getUid(s.app));
        assertTrue(Sdk.await(() -> TestEnv.engineMessage("OnLogoutSuc") != null));
        assertTrue(Sdk.request("/report/click"));
    }

    WebView web() {
        // The web view is the first child of web_layout rather than a view with its own id.
        return (WebView) ((ViewGroup) s.view("web_layout")).getChildAt(0);
    }

    @Test
    public void forumWelfareAndCustomerServicePages() {
        open("");
        s.click("user_form_ll");
        Intent forum = s.follow().getIntent();
        assertTrue(url(forum), url(forum).contains("/page/forum?uid="));
        // The forum page hides its title bar.
        assertEquals(View.GONE, s.view("webTitleLayout").getVisibility());
        s.screen.finish();
        s.back();
        s.click("more_welfare_ll").follow();
        assertTrue(shadowOf(web()).getLastLoadedUrl().contains("/page/welfareMore?"));
        s.click("iv_back");
        // Leaving the welfare page by its back button must record the report "ball#moregift_1".
        assertTrue(Sdk.await(() -> AccountServer.getReports().toString().contains("ball#moregift_1")));
        s.back();
        s.click("user_custom_ll").follow();
        // The customer service page requests the server time first and adds it to its URL as
        // time=.
        assertTrue(Sdk.request("/common/time"));
        String kefu = shadowOf(web()).getLastLoadedUrl();
        assertTrue(kefu, kefu.contains("/page/kefu?") && kefu.contains("time="));
        // The "java2js" script interface is the FloatWebActivity itself, so its methods are called
        // here as the page's script would call them.
        FloatWebActivity page = (FloatWebActivity) shadowOf(web()).getJavascriptInterface("java2js");
        page.toast("客服已接入");
        assertTrue(Sdk.toast("客服已接入"));
        page.downloadBox();
        assertTrue(Sdk.await(() -> AccountServer.getReports().toString().contains("ball#moregift_2")));
        s.click("closeButton");
        // closeButton must finish both the page and the user centre beneath it.
        assertTrue(s.screen.isFinishing() && UserCenterActivity.instance.isFinishing());
    }

    @Test
    public void hideBall() {
        open("");
        s.click("hide_float_ll").dialog("否");
        assertFalse(s.screen.isFinishing());
        s.click("hide_float_ll").dialog("是");
        assertTrue(s.screen.isFinishing());
        s.back();
        // After hiding, s.ball finds no floating ball.
        assertNull(s.ball());
    }

    static final String PHONE = "13800138000";

    /** The account security page, opened from the user centre. */
    void security(String phone) {
        open(phone);
        s.click("account_security_ll");
        assertEquals(AccountSecurityActivity.class, s.follow().getClass());
    }

    @Test
    public void modifyPasswordByOldPassword() {
        security("");
        s.click("modify_pwd_ll").follow();
        s.click("xy_activity_modify_pwd_new_pwd_see");
        // Showing the password must leave the field's input class as text, read by masking off the
        // variation bits with TYPE_MASK_CLASS.
        assertEquals("shown password stays text", android.text.InputType.TYPE_CLASS_TEXT,
                ((android.widget.TextView) s.view("xy_activity_modify_pwd_new_pwd")).getInputType() & android.text.InputType.TYPE_MASK_CLASS);
        s.type("xy_activity_modify_pwd_old_pwd", Sdk.PWD).type("xy_activity_modify_pwd_new_pwd", "newpass1")
                .click("xy_activity_modify_pwd_ok");
        assertTrue(Sdk.toast("修改密码成功"));
        assertEquals("newpass1", AccountServer.getAccount(Sdk.USER).getPassword());
        // The token issued by the password change is saved locally and equals the one
        // AccountServer holds.
        assertEquals(AccountServer.getAccount(Sdk.USER).getToken(), PreferenceUtils.getToken(s.app));
        assertTrue(s.screen.isFinishing());
    }

    @Test
    public void modifyPasswordByPhone() {
        security(PHONE);
        s.click("modify_pwd_ll").follow();
        // Switches to the by-phone tab and requests a code for the bound number.
        s.click("xy_activity_modify_pwd_by_phone").click("xy_activity_modify_pwd_usephone_getcode");
        assertTrue(Sdk.await(() -> AccountServer.getSmsCode(PHONE) != null));
        s.type("xy_activity_modify_pwd_usephone_code", AccountServer.getSmsCode(PHONE))
                .type("xy_activity_modify_pwd_usephone_new_pwd", "newpass2").click("xy_activity_modify_pwd_ok");
        assertTrue(Sdk.toast("修改密码成功"));
        assertEquals("newpass2", AccountServer.getAccount(Sdk.USER).getPassword());
    }

    @Test
    public void bindPhoneWhenNoneIsBound() {
        security("");
        s.click("modify_pwd_ll").follow();
        // With no phone bound, confirming on the by-phone tab opens BindPhoneActivity.
        s.click("xy_activity_modify_pwd_by_phone").click("xy_activity_modify_pwd_ok");
        assertEquals(BindPhoneActivity.class, s.follow().getClass());
        // A ten-digit number is refused with the format toast.
        s.type("xy_activity_bind_phone_et", "1380013800").click("xy_activity_bind_phone_getcode");
        assertTrue(Sdk.toast("手机号码为空或者格式不正确"));
        s.type("xy_activity_bind_phone_et", PHONE).click("xy_activity_bind_phone_getcode");
        assertTrue(Sdk.await(() -> AccountServer.getSmsCode(PHONE) != null));
        s.type("xy_activity_bind_phone_code_et", AccountServer.getSmsCode(PHONE)).click("xy_activity_bind_phone_btn");
        // The bind screen closes once the bind succeeds, and the phone is then stored both on the
        // server and locally.
        assertTrue(Sdk.await(() -> s.screen.isFinishing()));
        assertEquals(PHONE, AccountServer.getAccount(Sdk.USER).getPhone());
        assertEquals(PHONE, PreferenceUtils.getPhone(s.app));
    }

    @Test
    public void realName() {
        security("");
        s.click("bind_phone_ll");
        // Only the started intent is checked, so the test stays on the security page for the next
        // row.
        assertEquals(BindPhoneActivity.class.getName(), s.next().getComponent().getClassName());
        s.click("real_name_ll").follow();
        s.type("input_real_name_et", "张三").type("input_idcard_et", "110101199001011234").click("real_name_confirm_tv");
        assertTrue(Sdk.toast("实名认证成功"));
        // A passed check stores 1 as the id card state, where none is 0.
        assertEquals(1, PreferenceUtils.getIdCard(s.app));
        assertEquals("110101199001011234", AccountServer.getAccount(Sdk.USER).getIdCard());
    }

    @Test
    public void cancelAccount() {
        security("");
        // Cancelling with "取消" sends nothing, so the confirmed cancellation gives exactly one
        // /user/cancel_account request.
        s.click("logout_account_ll").dialog("取消");
        s.click("logout_account_ll").dialog("确认");
        assertTrue(Sdk.toast("帐号注销成功"));
        assertNull(AccountServer.getAccount(Sdk.USER));
        assertEquals(1, AccountServer.getRequests().stream().filter(r -> r.endsWith("/user/cancel_account")).count());
        assertTrue(s.screen.isFinishing());
        assertEquals("", PreferenceUtils.getUid(s.app));
        // OnLogoutSuc is checked after an idle of 600 rather than with await.
        s.idle(600);
        assertNotNull(TestEnv.engineMessage("OnLogoutSuc"));
    }
}
