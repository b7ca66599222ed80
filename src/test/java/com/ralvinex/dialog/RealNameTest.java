package com.ralvinex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalvolin.ui.PayCenterTest;
import com.gamesdk.stub.AccountServer;
import com.ralvinex.fragment.BindPhoneFragment;
import com.ralvinex.fragment.RealNameFragment;
import com.ralvinex.fragment.SelectAutonymFragment;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Sdk;
import support.TestEnv;

/** After login the real-name status decides the anti-addiction dialog; the saved status decides SelectAutonymDialog's page. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    private static final String PHONE = "13800138000";
    private Sdk s;

    @Before
    public void setUp() {
        s = Sdk.start();
        AccountServer.registerAccount("alice01", "secret1", PHONE, "");
    }

    /** Logs in under this real-name policy: the anti-addiction dialog stops the login. */
    private void loginStoppedByDialog(int status) {
        AccountServer.setRealNameStatus(status);
        s.submitLogin("alice01", "secret1");
        Sdk.await(() -> s.inDialog("anti_addiction_name_edit") != null && s.inDialog("anti_addiction_name_edit").isShown());
        assertNull(TestEnv.engineMessage("OnLoginSuc"));
    }

    /** Verifies in the dialog: the login completes, and the engine hears whether the id is an adult's. */
    private void verifyAtLogin(String id, boolean adult) {
        ((TextView) s.inDialog("anti_addiction_name_edit")).setText("张三");
        ((TextView) s.inDialog("anti_addiction_id_edit")).setText(id);
        s.clickInDialog("anti_addiction_ok_btn");
        assertTrue(s.engine("OnLoginSuc").contains("\"Code\":1001"));
        assertEquals("{\"isAdult\":" + adult + "}", s.engine("OnAuthResult"));
    }

    @Test
    public void requiredVerificationThenLogin() {
        loginStoppedByDialog(1);
        verifyAtLogin("110101199001011234", true);
        assertEquals("110101199001011234", AccountServer.getAccount("alice01").getIdCard());
    }

    /** Quick login's own step (no change-account toast) re-reads the status too: a minor stays not adult. */
    @Test
    public void quickLoginVerificationOfAMinor() {
        AccountServer.setRealNameStatus(1);
        s.openLogin("quick_login_ll").click("quick_login_ll");
        Sdk.await(() -> s.inDialog("anti_addiction_name_edit") != null && s.inDialog("anti_addiction_name_edit").isShown());
        verifyAtLogin("110101201501011234", false);
        assertNull(s.inToast("toast_change_account"));
    }

    @Test
    public void requiredVerificationCancelledFailsTheLogin() {
        loginStoppedByDialog(1);
        s.clickInDialog("anti_addiction_cancel_btn");
        assertTrue(Sdk.toast("登录失败"));
        assertEquals("Y", PreferenceUtils.getHasChangeAccount(s.main));
        assertTrue(s.screen.isFinishing());
        assertNull(TestEnv.engineMessage("OnLoginSuc"));
    }

    @Test
    public void optionalVerificationMayBeSkipped() {
        loginStoppedByDialog(2);
        s.clickInDialog("anti_addiction_cancel_btn");
        assertTrue(s.engine("OnLoginSuc").contains("\"Code\":1001"));
        assertEquals("", AccountServer.getAccount("alice01").getIdCard());
    }

    private static Class<?> page(SelectAutonymDialog dialog) {
        return dialog.getSupportFragmentManager()
                .findFragmentById(ResourceUtils.getResourceId(dialog, "id", "xy_dialog_select_layout")).getClass();
    }

    private static Class<?> selectAutonymPage() {
        return page(Robolectric.buildActivity(SelectAutonymDialog.class).setup().get());
    }

    /** Real name required before pay: the dialog opens on the page the saved status calls for; closing it fails the pay. */
    @Test
    public void payAsksForTheMissingProfileFirst() {
        s.loginAs("alice01", "secret1"); // a bound phone, no id card
        PreferenceUtils.setRealNamePayOpen(s.main, 1); // the init config's auth_pay
        s.main.pay(PayCenterTest.PAY_JSON);
        assertEquals(RealNameFragment.class, page((SelectAutonymDialog) s.follow()));
        s.back();
        assertTrue(s.engine("OnPayResult").contains("5001"));
        PreferenceUtils.setIdCard(s.main, 1);
        PreferenceUtils.setPhone(s.main, "");
        assertEquals(BindPhoneFragment.class, selectAutonymPage());
        PreferenceUtils.setIdCard(s.main, 0);
        assertEquals(SelectAutonymFragment.class, selectAutonymPage());
    }
}
