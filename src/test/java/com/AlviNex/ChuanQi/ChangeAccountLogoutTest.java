package com.AlviNex.ChuanQi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gamesdk.stub.AccountServer;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Sdk;
import support.TestEnv;

/** The engine's changeAccount() and logout(), and the change-account toast shown after a login. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAccountLogoutTest {
    private Sdk s;

    @Before
    public void setUp() {
        s = Sdk.start();
        AccountServer.registerAccount("alice01", "secret1", "", "");
    }

    /** The logout callback reached the engine, then the login page came again and waits for the user. */
    private void assertBackOnLoginPage() {
        assertEquals("", s.engine("OnLogoutSuc"));
        s.idle(600);
        s.follow();
        s.shown("login_holder_login_btn");
        s.idle(2000);
        assertNull(TestEnv.engineMessage("OnLoginSuc"));
    }

    @Test
    public void changeAccountFromTheEngine() {
        s.loginAs("alice01", "secret1");
        s.main.changeAccount();
        assertEquals("", PreferenceUtils.getUid(s.main));
        assertBackOnLoginPage();
    }

    @Test
    public void changeAccountToastButton() {
        s.loginAs("alice01", "secret1");
        s.inToast("toast_change_account").performClick(); // clears the login, then BaseAnchorImpl.mHandler message 1 to MainActivity.handler
        assertEquals("", PreferenceUtils.getToken(s.main));
        s.idle(0);
        assertBackOnLoginPage();
    }

    @Test
    public void logoutToTheForum() {
        s.main.logout();
        s.follow();
        s.clickInDialog("yes"); // 进入论坛: 1002
        assertTrue(Sdk.toast("进入论坛"));
        assertTrue(s.screen.isFinishing());
    }

    @Test
    public void logoutExitsTheGame() {
        s.main.logout();
        s.follow();
        // MainActivity answers 1001 with System.exit(0): the result is taken here instead
        final int[] code = {0};
        BaseAnchorImpl.logoutCallback = result -> code[0] = result.getCode();
        s.clickInDialog("no"); // 退出游戏
        assertTrue(Sdk.toast("退出游戏"));
        assertTrue(s.screen.isFinishing());
        s.back();
        assertEquals(1001, code[0]);
    }
}
