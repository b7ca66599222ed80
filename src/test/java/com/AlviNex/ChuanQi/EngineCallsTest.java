/*
 * Robolectric tests of the MainActivity methods the engine calls for phone binding, role events
 * and hot activation. Each test checks what the stub AccountServer received or what the app saved.
 * Every test starts its own Sdk session, either with PHONE or with an empty string. Report checks
 * go through reports(), which waits for a count and renders each non-click report as a "path type"
 * line.
 */
package com.AlviNex.ChuanQi;

import static org.junit.Assert.*;

import com.gamesdk.stub.AccountServer;
import com.ralvinex.ui.AccountDetailActivity;
import com.ralvinex.utils.PreferenceUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Sdk;
import support.TestEnv;

/** What the engine calls on MainActivity for the bind-phone page, the bound phone, role events and hot activation. */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {

    static final String PHONE = "13900139000";
    Sdk s;

    /** The reports the server got, as "path type" lines (type: data_type or hot activation type). */
    List<String> reports(int count) {
        // Waits until at least count non-click reports have arrived; the list is read again
        // afterwards, so a report arriving late can still make it longer.
        assertTrue(Sdk.await(() -> AccountServer.getReports().stream().filter(r -> !r.path.equals("/report/click")).count() >= count));
        return AccountServer.getReports().stream().filter(r -> !r.path.equals("/report/click"))
                .map(r -> r.path + " " + r.params.getOrDefault("data_type", r.params.getOrDefault("type", "")))
                .collect(Collectors.toList());
    }

    @Test
    public void bindPhonePageBindsAndTellsTheEngine() {
        s = Sdk.start("");
        s.main.showBindPhonePage("");
        assertEquals(AccountDetailActivity.class, s.follow().getClass());
        // 10086 has too few digits for a phone number, so the code request is refused with the
        // format toast before any SMS is sent.
        s.type("fragment_bindphone_phone_ed", "10086").click("fragment_bindphone_get_security_code_tv");
        assertTrue(Sdk.toast("手机号码为空或者格式不正确"));
        s.type("fragment_bindphone_phone_ed", PHONE).click("fragment_bindphone_get_security_code_tv");
        assertTrue(Sdk.await(() -> AccountServer.getSmsCode(PHONE) != null));
        // The code the stub server issued for PHONE is typed back, as a user reading the SMS
        // would.
        s.type("fragment_bindphone_security_code_ed", AccountServer.getSmsCode(PHONE)).click("fragment_bindphone_bind_btn");
        assertTrue(Sdk.await(() -> TestEnv.engineMessage("OnBindPhoneResult") != null));
        assertEquals(PHONE, AccountServer.getAccount(Sdk.USER).getPhone());
        assertEquals(PHONE, PreferenceUtils.getPhone(s.app));
        assertTrue(s.screen.isFinishing());
    }

    @Test
    public void getBindPhoneAsksTheServer() {
        // Starting with PHONE and clearing the saved copy means the PHONE found in preferences
        // afterwards came from the server's answer.
        s = Sdk.start(PHONE);
        PreferenceUtils.setPhone(s.app, "");
        s.main.getBindPhone();
        assertTrue(Sdk.toast(AccountServer.getAccount(Sdk.USER).getUid() + "绑定成功"));
        assertEquals(PHONE, PreferenceUtils.getPhone(s.app));
    }

    @Test
    public void roleEventsAreReported() {
        s = Sdk.start("");
        // Shared tail of each event's JSON; its closing brace ends the object that the type prefix
        // opens.
        String role = ",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s1\",\"serverName\":\"一区\",\"level\":\"5\",\"job\":\"mage\"}";
        s.main.submitExtendData("{\"type\":2" + role);
        s.main.submitExtendData("{\"type\":3" + role);
        s.main.submitExtendData("{\"type\":7" + role);
        s.main.submitExtendData("{\"type\":5" + role);
        // Four submitted events must yield seven reports, those listed below; the 300 ms pause and
        // the second count check that no extra report arrives late.
        List<String> got = reports(7);
        TestEnv.waitFor(() -> false, 300);
        assertEquals(7, reports(7).size());
        for (String r : new String[] {"/report/game_event 2", "/report/create_role ", "/report/game_event 3",
                "/report/role_login ", "/report/game_event 9", "/report/game_event 7", "/report/game_event 8"}) {
            assertTrue(r + " in " + got, got.contains(r));
        }
        // Index 1 counts click reports too, because getReports() is read unfiltered here.
        assertEquals("r1", AccountServer.getReports().get(1).params.get("role_id"));
    }

    @Test
    public void hotStartAndEndAreReported() {
        s = Sdk.start("");
        // Both calls get null and must still produce one hot_activation report each, of types
        // hotStart and hotEnd.
        s.main.hotStart(null);
        s.main.hotEnd(null);
        List<String> got = reports(2);
        assertTrue(got.toString(), got.contains("/report/hot_activation hotStart") && got.contains("/report/hot_activation hotEnd"));
    }
}
