/*
 * Drives the SDK's in-game pages through the Sdk helper under Robolectric, and checks both what
 * the screens show and what AccountServer recorded. Each test starts its own session with
 * Sdk.start, passing a phone number or an empty string. Most tests then open a page through s.menu
 * by index (1 gifts, 2 forum, 3 account, 4 help) and act on views looked up by resource name. The
 * helpers text, web and fragments read a view's text, cast a view to WebView and list the current
 * screen's support fragments. Server effects are checked through AccountServer's request log, its
 * accounts and its gift counters.
 */
package com.ralvinex.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.Sdk.find;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.gamesdk.stub.AccountServer;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.ui.AccountDetailActivity;
import com.ralvinex.ui.HelpActivity;
import com.xy.xypay.bean.BindPhoneResult;
import com.xy.xypay.utils.XYPaySDK;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowView;

import support.Sdk;
import support.TestEnv;

/** The pages of the ball's menu and of the account page: gifts, forum, help, account, pay history, game centre. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * The running test's session, set by each test or by accountPage; the helper methods read it,
     * so they only work after it is set.
     */
    Sdk s;

    /**
     * Looks the view up under root rather than under the current screen, so it also reads list
     * rows and a fragment's own view.
     */
    String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    WebView web(String id) {
        return (WebView) s.view(id);
    }

    /**
     * Casts the current screen, so it throws a ClassCastException when that screen is not a
     * FragmentActivity; the tests take the last entry as the newest page and entry 0 as the
     * account fragment.
     */
    List<Fragment> fragments() {
        return ((FragmentActivity) s.screen).getSupportFragmentManager().getFragments();
    }

    @Test
    public void giftsListClaimAndDetail() {
        s = Sdk.start("");
        s.main.submitExtendData("{\"type\":3,\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s1\",\"serverName\":\"一区\"}");
        assertEquals(AccountDetailActivity.class, s.menu(1).getClass());
        ListView list = (ListView) s.view("listView");
        // The list fills asynchronously, so the test waits for three rows; row 0 is claimed below,
        // row 1 opens the detail page and row 2 has none left.
        assertTrue(Sdk.await(() -> list.getChildCount() == 3));
        View none = list.getChildAt(2);
        // "已领完" marks a gift with none left; the tap on it must send nothing, which the count of
        // exactly one /gift/receive request below proves.
        assertEquals("已领完", text(none, "ling_gift_tv"));
        find(none, "ling_gift_tv").performClick();
        find(list.getChildAt(0), "ling_gift_tv").performClick();
        // After the claim on row 0, its button turns to "已领取" and its remaining count drops to 99,
        // the same value as AccountServer's counter for gift 1001.
        assertTrue(Sdk.await(() -> "已领取".equals(text(list.getChildAt(0), "ling_gift_tv"))));
        assertEquals("剩余：99", text(list.getChildAt(0), "gift_left_tv"));
        assertEquals(99, AccountServer.getGiftLeft("1001"));
        assertEquals(1, AccountServer.getRequests().stream().filter(r -> r.endsWith("/gift/receive")).count());
        // Clicking the row body rather than its button opens the gift detail as a new fragment.
        find(list.getChildAt(1), "gift_item_rl").performClick();
        // The condition is never true, so only the limit of 100 ends the call, giving the detail
        // fragment time to be added before it is read.
        TestEnv.waitFor(() -> false, 100);
        // The newest fragment is the last one in the manager's list, here the detail page.
        View detail = fragments().get(fragments().size() - 1).getView();
        assertEquals("VIP专属礼包", text(detail, "gift_name_tv"));
        assertEquals("领取", text(detail, "gift_get_tv"));
        find(detail, "gift_get_tv").performClick();
        assertTrue(Sdk.await(() -> "已领取".equals(text(detail, "gift_get_tv"))));
        // Claiming from the detail page leaves 0 of that gift, and the account then holds two
        // claimed gifts: the one from row 0 and this one.
        assertEquals("剩余：0", text(detail, "gift_left_tv"));
        assertEquals(2, AccountServer.getAccount(Sdk.USER).getClaimedGifts().size());
    }

    @Test
    public void forumAndHelpPages() {
        s = Sdk.start("");
        s.menu(2);
        // The forum URL carries the user id as a uid query parameter; String.valueOf keeps the
        // check from throwing while nothing has loaded yet.
        assertTrue(Sdk.await(() -> String.valueOf(shadowOf(web("fragment_forum_webview")).getLastLoadedUrl())
                .contains("/page/forum?uid=")));
        // The forum's own back button must finish the screen that holds it.
        s.click("fragment_forum_back_btn");
        assertTrue(s.screen.isFinishing());
        // Returns to the previous screen so that the menu can be opened again.
        s.back();
        assertEquals(HelpActivity.class, s.menu(4).getClass());
        // The help page's URL is checked without waiting, so it must already be loaded when menu
        // returns.
        assertTrue(shadowOf(web("xy_activity_help_webview")).getLastLoadedUrl().contains("/page/service?"));
    }

    /** The account page of the ball's menu, with its account info loaded. */
    void accountPage(String phone) {
        s = Sdk.start(phone);
        s.menu(3);
        // The nickname field is filled by the account info reply, so a non-empty field marks the
        // page as ready for the tests that use it.
        assertTrue(Sdk.await(() -> s.text("fragment_account_nickname_edit").length() > 0));
    }

    @Test
    public void accountPageNickAndRows() throws Exception {
        accountPage("");
        // The edit icon toggles: the first click opens the nickname field and the second submits
        // the typed name.
        s.click("fragment_account_edit_img").type("fragment_account_nickname_edit", "勇者").click("fragment_account_edit_img");
        assertTrue(Sdk.toast("昵称修改成功"));
        assertEquals("勇者", AccountServer.getAccount(Sdk.USER).getNick());
        // An empty name is refused with a toast, and the field shows the last accepted name again.
        s.click("fragment_account_edit_img").type("fragment_account_nickname_edit", "").click("fragment_account_edit_img");
        assertTrue(Sdk.toast("用户名不能为空或者包含空格"));
        assertEquals("勇者", s.text("fragment_account_nickname_edit"));
        NetResponse info = new NetResponse(); // an id card given as JSON null is none
        info.setRet(0);
        info.setData(new org.json.JSONObject("{\"nick\":\"勇者\",\"phone\":\"\",\"idcard\":null}"));
        ((AccountFragment) fragments().get(0)).onSuccess(NetWorkAction.EVENT_GET_ACCOUNT_INFO, info);
        // A null id card is stored as 0.
        assertEquals(0, com.ralvinex.utils.PreferenceUtils.getIdCard(s.app));
        s.click("fragment_account_change_pwd_layout");
        // With no phone bound, tapping change password starts no screen, so s.next returns null.
        assertNull("no phone bound: no password page", s.next());
        s.click("fragment_account_real_name_layout");
        // The real-name row's intent is checked by class name without opening the screen.
        assertEquals("com.ralvinex.ui.RealNameActivity", s.next().getComponent().getClassName());
        // follow opens the started pay history screen, whose web view must load the pay log URL.
        s.click("fragment_account_recharge_record_layout").follow();
        assertTrue(shadowOf(web("fragment_payhistory_webview")).getLastLoadedUrl().contains("/page/pay_log?"));
    }

    @Test
    public void changePasswordPage() {
        // A bound phone makes the change-password row open its page, unlike in
        // accountPageNickAndRows.
        accountPage("13800138000");
        s.click("fragment_account_account_security_layout").follow();
        // endsWith lets the text carry a label before the bound number.
        assertTrue(s.text("fragment_accountsecurity_phone_tv").endsWith("13800138000"));
        // Finishing the security screen and going back returns to the account page for the next
        // row.
        s.screen.finish();
        s.back();
        s.click("fragment_account_change_pwd_layout").follow();
        // The confirm field differs from the new password, so the submit is refused with
        // "新密码不同或者为空".
        s.type("fragment_changepwd_current_pwd_ed", Sdk.PWD).type("fragment_changepwd_new_pwd_ed", "newpass3")
                .type("fragment_changepwd_confirm_new_pwd_ed", "newpass4").click("fragment_changepwd_submit_btn");
        assertTrue(Sdk.toast("新密码不同或者为空"));
        // Only the confirm field is retyped; the current and new password fields keep their
        // earlier values.
        s.type("fragment_changepwd_confirm_new_pwd_ed", "newpass3").click("fragment_changepwd_submit_btn");
        assertTrue(Sdk.toast("修改密码成功"));
        assertEquals("newpass3", AccountServer.getAccount(Sdk.USER).getPassword());
        assertTrue(s.screen.isFinishing());
    }

    /** Replies that come after the bind-phone page has closed: the bind still counts, a refused code is no crash. */
    @Test
    public void bindPhoneRepliesAfterThePageClosed() {
        s = Sdk.start("");
        // Registers another account that owns 13900139000, so the second bind below asks for a
        // code for a number that is already taken.
        AccountServer.registerAccount("other01", "secret1", "13900139000", "");
        // A one-element array lets the callback lambda store the result, since a lambda can only
        // capture effectively final locals.
        BindPhoneResult[] told = new BindPhoneResult[1];
        XYPaySDK.showBindPhone(s.main, r -> told[0] = r);
        s.follow();
        s.type("fragment_bindphone_phone_ed", "13800138000").click("fragment_bindphone_get_security_code_tv");
        assertTrue(Sdk.await(() -> AccountServer.getSmsCode("13800138000") != null));
        s.type("fragment_bindphone_security_code_ed", AccountServer.getSmsCode("13800138000"));
        // The bind click is followed at once by closing the page, so the reply arrives after the
        // page is gone; the callback and the stored phone must still show the bind.
        s.view("fragment_bindphone_bind_btn").performClick();
        s.screen.finish();
        s.back();
        assertTrue(Sdk.await(() -> told[0] != null && told[0].isBindSuccess()));
        assertEquals("13800138000", com.ralvinex.utils.PreferenceUtils.getPhone(s.app));
        XYPaySDK.showBindPhone(s.main, r -> told[0] = r);
        s.follow();
        s.type("fragment_bindphone_phone_ed", "13900139000");
        // The code request for the taken number is sent and the page closed before its reply comes
        // back.
        s.view("fragment_bindphone_get_security_code_tv").performClick();
        s.screen.finish();
        s.back();
        // Two /sms/bind_phone_code requests in all, one from each bind page.
        assertTrue(Sdk.await(() -> AccountServer.getRequests().stream().filter(r -> r.endsWith("/sms/bind_phone_code")).count() == 2));
        // Gives the refused reply time to reach the closed page; the test fails if handling it
        // throws.
        TestEnv.waitFor(() -> false, 300);
    }

    @Test
    public void gameCentreDownloadsAndHandsToInstaller() throws Exception {
        s = Sdk.start("");
        // as on a device, public Downloads lies in the external storage the file provider shares
        java.nio.file.Path storage = java.nio.file.Files.createTempDirectory("sdcard");
        // Both storage roots point to one temp folder, so the download lands in storage/Download
        // where the file provider maps it.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        s.main.startGameCenter();
        s.follow();
        WebView web = web("xy_activity_game_webview");
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.contains("/page/games?"));
        // Signals the page start to the page's client by hand before the "JS" interface is called,
        // as the loaded page would.
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        ((JSInterface) shadowOf(web).getJavascriptInterface("JS")).downLoad(
                "http://api.game-sdk.example/download/demo_game.apk", "示例游戏", "com.example.demogame", "100", "demo_game");
        Intent[] install = new Intent[1];
        // The intent is kept by assigning it inside the condition, once one has been started.
        assertTrue(Sdk.await(() -> (install[0] = s.next()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The content URI goes through the file provider with the path
        // download/Download/demo_game.apk, not through a file URI.
        assertEquals("content://com.AlviNex.ChuanQi.fileprovider/download/Download/demo_game.apk", install[0].getData().toString());
        // The installer needs this flag to read the content URI.
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = storage.resolve("Download/demo_game.apk").toFile();
        // The whole file must be written: 32 * 1024 = 32768 bytes.
        assertEquals(32 * 1024, apk.length());
    }

    @Test
    public void privacyConsentAndProtocolPage() {
        s = Sdk.start("");
        // The privacy dialog is a framework DialogFragment, found by the tag "privacy" in the main
        // activity's framework manager, not in the support one.
        android.app.DialogFragment privacy = (android.app.DialogFragment) s.main.getFragmentManager().findFragmentByTag("privacy");
        TextView content = (TextView) find(privacy.getView(), "tv_privacy_content");
        ((android.text.Spanned) content.getText()).getSpans(0, content.length(), android.text.style.ClickableSpan.class)[0]
                .onClick(content);
        assertTrue(s.follow().getIntent().getStringExtra("url").contains("/page/privacy?"));
        s.back();
        // Agreeing stores the consent, and the dialog is then removed, which the test waits for.
        find(privacy.getView(), "tv_privacy_agree").performClick();
        assertTrue(com.ralvinex.utils.PreferenceUtils.isAgreePrivacy(s.app));
        assertTrue(Sdk.await(() -> !privacy.isAdded()));
        // Clearing the token and the login flag makes login() lead to the login screens.
        com.ralvinex.utils.PreferenceUtils.setToken(s.app, "");
        com.ralvinex.utils.BaseAnchorImpl.sIsLoginSuccess = false;
        s.main.login();
        s.follow();
        assertTrue(Sdk.await(() -> s.view("onekeyregin_holder_xieyi_tv") != null));
        s.click("onekeyregin_holder_xieyi_tv").follow();
        WebView page = web("xy_activity_help_webview");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/page/protocol?"));
        // the page's loading dialog shows its text; the spinner of a page load is sized in its own window
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("正在加载中。。。", ShadowView.innerText(loading.getWindow().getDecorView()).trim());
        // Saves the loading dialog's width before the page start, so the check below can show that
        // it stays the same.
        int width = loading.getWindow().getAttributes().width;
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        // The page start opens a new dialog, now the latest one, whose window width is 40, while
        // the earlier loading dialog keeps its width.
        assertEquals(40, ShadowDialog.getLatestDialog().getWindow().getAttributes().width);
        assertEquals(width, loading.getWindow().getAttributes().width);
    }
}
