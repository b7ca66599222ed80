/*
 * Runs each way through the login screens and checks one end state through assertLoggedIn:
 * OnLoginSuc with code 1001 and the account's uid, OnAuthResult for a non-adult, and a closed
 * login screen. setUp only starts a session; each test registers the accounts it needs in
 * AccountServer and reads SMS codes back from it. The routes covered are account and password,
 * quick login, one-key and plain registration, phone code, password reset, saved accounts and a
 * stored token.
 */
package com.ralvinex.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gamesdk.stub.AccountServer;
import com.ralvinex.account.AccountManager;
import com.ralvinex.utils.AccountFileUtils;
import com.ralvinex.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import support.Sdk;

/** Each way into the game through the login screens, from the engine's login() to OnLoginSuc and OnAuthResult. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private static final String PHONE = "13800138000";
    private Sdk s;

    @Before
    public void setUp() {
        s = Sdk.start();
    }

    /** The engine got OnLoginSuc (code 1001) for this account and then OnAuthResult, and the login screen closed. */
    private void assertLoggedIn(String user) {
        // The engine message's text, or null when none arrived.
        String msg = s.engine("OnLoginSuc");
        assertNotNull("no OnLoginSuc", msg);
        // The uid is looked up in AccountServer by account name, so that account must exist there
        // when this runs.
        assertTrue(msg, msg.contains("\"Code\":1001")
                && msg.contains("\"OpenUid\":\"" + AccountServer.getAccount(user).getUid() + "\""));
        // Compared as a whole string, so any extra field fails the check.
        assertEquals("{\"isAdult\":false}", s.engine("OnAuthResult"));
        assertTrue(s.screen.isFinishing());
    }

    @Test
    public void accountAndPasswordFromSelectLoginType() {
        AccountServer.registerAccount("alice01", "secret1", "", "");
        // Opens at the phone option and switches to the account option, so the change of login
        // type is covered too.
        s.openLogin("mobile_login_ll").click("mg_login_ll");
        s.type("xy_reg_account_et", "alice01").type("xy_reg_pwd_et", "secret1").click("reg_next_tv");
        assertLoggedIn("alice01");
        // The password must appear in no log line.
        assertTrue("password in the log", ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("secret1")));
    }

    @Test
    public void quickLoginShowsTheNewCredentials() {
        s.openLogin("quick_login_ll").click("quick_login_ll");
        // Its result is unused; the credentials toast is read after this call.
        s.engine("OnLoginSuc");
        TextView pwdView = (TextView) s.inToast("toast_pwd");
        // The username is found in the same toast view tree as the password.
        String user = ((TextView) Sdk.find(pwdView.getRootView(), "toast_username")).getText().toString();
        String pwd = pwdView.getText().toString();
        // The password shown to the player must be the one AccountServer stored.
        assertEquals(pwd, AccountServer.getAccount(user).getPassword());
        assertNull("no change-account toast over the new credentials", s.inToast("toast_change_account"));
        assertLoggedIn(user);
    }

    @Test
    public void oneKeyRegistrationThenRegistrationSuccessPage() {
        PreferenceUtils.setDid(s.main, "D-one-key");
        // bob_01 is registered with the device id that was just set on the main activity.
        AccountServer.registerAccount("bob_01", "pw0001", "", "D-one-key");
        s.openLogin("login_holder_login_btn").click("login_holder_one_key_lregin_btn");
        // The one-key page fills in a generated name starting with "mg"; the test then overwrites
        // it with its own name and password.
        Sdk.await(() -> s.text("game_account_tv").startsWith("mg"));
        s.type("xy_reg_account_et", "newbie01").type("xy_reg_pwd_et", "pw1234").click("onekeyregin_holder_finish_regin_btn");
        // The success page shows the new credentials, and only its close button finishes the
        // login.
        s.shown("reg_close_tv");
        assertTrue(Sdk.toast("注册成功"));
        assertEquals("newbie01", s.text("game_account_tv"));
        assertEquals("pw1234", s.text("game_pwd_tv"));
        s.click("reg_close_tv");
        assertLoggedIn("newbie01");
        assertEquals("pw1234", AccountServer.getAccount("newbie01").getPassword());
    }

    @Test
    public void accountRegistration() {
        s.openLogin("mg_login_ll").click("mg_login_ll").click("register_tv");
        // Waits for the generated name, since that name is the account checked below.
        Sdk.await(() -> s.text("xy_reg_account_et").startsWith("mg"));
        String user = s.text("xy_reg_account_et");
        // The agreement checkbox is clicked before the next step; untickedAgreement shows that a
        // login with it unticked is refused.
        s.type("xy_reg_pwd_et", "pw5678").click("onekeyregin_holder_check_xieyi_iv").click("reg_next_tv");
        assertLoggedIn(user);
        assertEquals("pw5678", AccountServer.getAccount(user).getPassword());
    }

    /** Phone page: code by SMS (read from the server stand-in), then register-or-login. */
    private void phoneLogin() {
        s.openLogin("mobile_login_ll").click("mobile_login_ll");
        s.type("xy_reg_mobile_et", PHONE).click("reg_mobile_code_tv");
        Sdk.await(() -> AccountServer.getSmsCode(PHONE) != null);
        s.type("xy_reg_code_et", AccountServer.getSmsCode(PHONE)).click("reg_next_tv");
    }

    @Test
    public void phoneRegistration() {
        phoneLogin();
        // A new number registers an account named by the number itself, with that number bound.
        assertLoggedIn(PHONE);
        assertEquals(PHONE, AccountServer.getAccount(PHONE).getPhone());
    }

    @Test
    public void smsLoginOfARegisteredPhone() {
        // A number already bound to carol01 logs that account in, not a new one.
        AccountServer.registerAccount("carol01", "pw", PHONE, "");
        phoneLogin();
        assertLoggedIn("carol01");
    }

    @Test
    public void findAndResetPassword() {
        AccountServer.registerAccount("dave01", "old111", PHONE, "");
        s.openLogin("mg_login_ll").click("mg_login_ll").click("find_pwd_tv");
        // On the reset page the account field takes the phone number and the mobile field takes
        // the SMS code.
        s.type("xy_reg_account_et", PHONE).click("reg_mobile_code_tv");
        Sdk.await(() -> AccountServer.getSmsCode(PHONE) != null);
        s.type("xy_reg_mobile_et", AccountServer.getSmsCode(PHONE)).click("reg_next_tv");
        // The next step shows the account found for the phone.
        assertEquals(PHONE, s.text("find_pwd_account_tv"));
        // The new password goes into the account field on this step.
        s.type("xy_reg_account_et", "new222").click("reg_next_tv");
        assertLoggedIn("dave01");
        assertEquals("new222", AccountServer.getAccount("dave01").getPassword());
    }

    /** After a login the engine asks to change account: the login page lists the saved account. */
    private void changeAccountToLoginPage() {
        // loginAs leaves a saved account, which changeAccount then brings back on the login page.
        s.loginAs("alice01", "secret1");
        s.main.changeAccount();
        s.idle(600);
        s.follow();
        s.shown("login_holder_login_btn");
    }

    @Test
    public void savedAccountLogin() {
        AccountServer.registerAccount("alice01", "secret1", "", "");
        changeAccountToLoginPage();
        s.click("login_holder_login_btn");
        assertLoggedIn("alice01");
    }

    @Test
    public void savedAccountDeletedAfterConfirm() {
        AccountServer.registerAccount("alice01", "secret1", "", "");
        changeAccountToLoginPage();
        AutoCompleteTextView field = (AutoCompleteTextView) s.view("login_holer_account_edit");
        assertFalse(field.getText().toString().isEmpty());
        // The delete button sits in a dropdown row, so the row is built from the adapter with a
        // throwaway parent.
        Sdk.find(field.getAdapter().getView(0, null, new FrameLayout(s.screen)),
                "xy_account_list_item_dell_btn").performClick();
        s.clickInDialog("no"); // "是"
        // Deletion clears the manager's list, the saved accounts file, the field and the last-user
        // preference.
        assertTrue(AccountManager.getInstance().getAccountNames().isEmpty());
        assertTrue(AccountFileUtils.readAccounts(s.main).isEmpty());
        assertEquals("", field.getText().toString());
        assertEquals("", PreferenceUtils.getLastUserLogin(s.main));
    }

    @Test
    public void automaticLoginByStoredToken() {
        AccountServer.registerAccount("alice01", "secret1", "", "");
        s.loginAs("alice01", "secret1");
        s.main.login();
        s.follow();
        assertLoggedIn("alice01");
        // The stored token is checked with the server, as the logged request shows.
        assertTrue(AccountServer.getRequests().contains("POST /user/check_token"));
    }
}
