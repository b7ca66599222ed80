/*
 * Checks that each input mistake on the login screens shows its toast and that no login or code
 * request reaches AccountServer. setUp starts a session and registers alice01 with the password
 * secret1, which the tests then use wrongly. That nothing went through is checked in the server's
 * request log or by the absence of the engine's OnLoginSuc message.
 */
package com.ralvinex.holder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gamesdk.stub.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Sdk;
import support.TestEnv;

/** The mistakes the login screens check for show their message, and no login goes through. */
@RunWith(RobolectricTestRunner.class)
public class AccountMistakesTest {
    private static final String PHONE = "13800138000";
    private Sdk s;

    @Before
    public void setUp() {
        s = Sdk.start();
        AccountServer.registerAccount("alice01", "secret1", "", "");
    }

    private void accountLoginPage() {
        // Opens the login screen at the account option and clicks it, reaching the account and
        // password page.
        s.openLogin("mg_login_ll").click("mg_login_ll");
    }

    @Test
    public void emptyAccount() {
        accountLoginPage();
        // Only the password is filled, leaving the account empty.
        s.type("xy_reg_pwd_et", "secret1").click("reg_next_tv");
        assertTrue(Sdk.toast("请输入账号"));
        // The log holds method and path, so the missing entry means no login was tried.
        assertFalse(AccountServer.getRequests().contains("POST /user/login"));
    }

    @Test
    public void wrongPassword() {
        s.submitLogin("alice01", "wrong1");
        assertTrue(Sdk.toast("密码错误"));
        // No OnLoginSuc reached the engine, and the next button is still shown, so the page stayed
        // open.
        assertNull(TestEnv.engineMessage("OnLoginSuc"));
        s.shown("reg_next_tv");
    }

    @Test
    public void untickedAgreement() {
        accountLoginPage();
        // The same click that a registration needs here leaves the agreement unticked, which
        // blocks the login.
        s.click("onekeyregin_holder_check_xieyi_iv");
        s.type("xy_reg_account_et", "alice01").type("xy_reg_pwd_et", "secret1").click("reg_next_tv");
        assertTrue(Sdk.toast("请勾选MG游戏用户协议"));
        assertFalse(AccountServer.getRequests().contains("POST /user/login"));
    }

    @Test
    public void phoneNumberThatIsNotOne() {
        s.openLogin("mobile_login_ll").click("mobile_login_ll");
        // Seven digits is not a valid number, so no code request may be sent.
        s.type("xy_reg_mobile_et", "1380013").click("reg_mobile_code_tv");
        assertTrue(Sdk.toast("手机号码为空或者格式不正确"));
        assertFalse(AccountServer.getRequests().contains("POST /sms/mobile_login_code"));
    }

    @Test
    public void wrongSmsCode() {
        s.openLogin("mobile_login_ll").click("mobile_login_ll");
        s.type("xy_reg_mobile_et", PHONE).click("reg_mobile_code_tv");
        Sdk.await(() -> AccountServer.getSmsCode(PHONE) != null);
        String code = AccountServer.getSmsCode(PHONE);
        // Picks a wrong code by the real code's first digit: for 912345 it types 000000, otherwise
        // 999999, so the two can never match.
        s.type("xy_reg_code_et", code.startsWith("9") ? "000000" : "999999").click("reg_next_tv");
        assertTrue(Sdk.toast("验证码错误"));
        // No account may be created for the number.
        assertNull(AccountServer.getAccount(PHONE));
        assertNull(TestEnv.engineMessage("OnLoginSuc"));
    }
}
