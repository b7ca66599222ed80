/*
 * Shows the signed-in user's account and nickname, lets the user rename themselves, and routes
 * taps to account switching, customer service, forum, account security, more benefits and hiding
 * the float ball. onCreate wires every click to onClick and requests account info. onSuccess then
 * fills the nickname, stores the ID-card flag, nickname and phone, and sets hasUserInfo, which
 * gates the account security entry. Nickname changes and the forum link also come back through
 * onSuccess, keyed by NetWorkAction, and later resumes fetch account info again.
 */
package com.ralvinex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.dialog.ChoiceDialog;
import com.ralvinex.net.JsonParser;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.ResultCallback;
import com.ralvinex.toast.ChangeAccountToast;
import com.ralvinex.toast.QuickLoginToast;
import com.ralvinex.utils.AccountUtils;
import com.ralvinex.utils.ActivityStack;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.EmojiInputFilter;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;
import com.xy.xypay.utils.XYPaySDK;

import org.json.JSONObject;

/**
 * 用户中心页面
 */
public class UserCenterActivity extends BaseFragmentActivity implements View.OnClickListener, ResultCallback {

    /**
     * Set in onCreate to the most recently created screen; nothing in this class clears it.
     */
    public static UserCenterActivity instance;

    public int requestCode = 88;
    private TextView nickNameText;
    private TextView accountText;
    private LinearLayout nickNameLayout;
    private LinearLayout inputNameLayout;
    private EditText nickNameEdit;
    /**
     * Holds the submitted nickname until the EVENT_CHANGE_NICK reply, which writes it into
     * nickNameText on success.
     */
    private String newNickName;
    /**
     * Starts true so the first onResume, which directly follows onCreate's own request, does not
     * fetch account info a second time.
     */
    private boolean firstResume = true;
    /**
     * Becomes true only after a successful account info reply and is never reset here; until then
     * the account security entry shows a toast instead of opening.
     */
    private boolean hasUserInfo = false;
    /**
     * Phone from the last account info reply, passed to AccountSecurityActivity as the "phone"
     * extra.
     */
    private String phone;

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResId(this, "id", "mg_close_iv")) {// 关闭当前页面
            onBackPressed();
        } else if (v.getId() == ResourceUtils.getResId(this, "id", "edit_nick_iv")) {// 打开修改昵称输入框
            nickNameLayout.setVisibility(View.GONE);
            inputNameLayout.setVisibility(View.VISIBLE);
        } else if (v.getId() == ResourceUtils.getResId(this, "id", "confirm_nick_name_tv")) {// 确认修改昵称
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showToast(this, "请先连接网络");
                return;
            }
            // Trimmed, so a name of only spaces counts as empty: the input row closes and no
            // request is made.
            newNickName = nickNameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(newNickName)) {// 输入框为空
                nickNameLayout.setVisibility(View.VISIBLE);
                inputNameLayout.setVisibility(View.GONE);
            } else {// 输入框不为空
                // The reply is handled in onSuccess under EVENT_CHANGE_NICK, which restores the
                // display row.
                AccountManager.changeNick(this, newNickName);
            }
        } else if (v.getId() == ResourceUtils.getResId(this, "id", "change_account_ll")) {// 切换账号按钮
            AccountManager.getInstance().reportClickEvent("ball_7", "ball");
            // Any exception while building or showing the dialog is printed and swallowed, so the
            // tap then does nothing visible.
            try {
				ChoiceDialog dialog = new ChoiceDialog(this);
				dialog.setTitleText("提示");
				dialog.setMessageText("确认是否切换账号？");
				dialog.setCancelable(true);
				// The negative "否" button gets UserCenterLogoutYesListener and the positive "是"
				// button gets UserCenterLogoutNoListener.
				dialog.setNegativeButton("否",new UserCenterLogoutYesListener(this, dialog));
				dialog.setPositiveButton("是", new UserCenterLogoutNoListener(this,dialog));
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
        } else if (v.getId() == ResourceUtils.getResId(this, "id", "user_custom_ll")) {// 进入客服
            // Only the exact string "1" enables customer service; TextUtils.equals also treats a
            // null setting as off.
            if (TextUtils.equals(PreferenceUtils.getKefuSwitch(this), "1")) {// 客服开关打开
                AccountManager.getInstance().reportClickEvent("ball_5", "ball");
                AccountManager.getTimestamp(new UserCenterSuccessCallback(this));
            } else {
                ToastUtils.showToast(this, "客服功能暂未开放..");
            }

        } else if (v.getId() == ResourceUtils.getResId(this, "id", "user_form_ll")) {// 进入论坛
            AccountManager.getInstance().reportClickEvent("ball_6", "ball");
            // The URL is not opened here; the EVENT_GET_FORUM_URL reply in onSuccess starts
            // FloatWebActivity with it and with hasTitle set to false.
            AccountManager.getInstance().getForumUrl(this);
        } else if (v.getId() == ResourceUtils.getResId(this, "id", "account_security_ll")) {// 进入账号安全
            AccountManager.getInstance().reportClickEvent("ball_9", "ball");
            if (hasUserInfo) {
                Intent intent = new Intent(this, AccountSecurityActivity.class);
                intent.putExtra("phone", phone);
                startActivity(intent);
            } else {
                ToastUtils.showToast(this, "用户信息获取失败，请稍后再试...");
            }
        } else if (v.getId() == ResourceUtils.getResId(this, "id", "more_welfare_ll")) {// 更多福利
            AccountManager.getInstance().reportClickEvent("ball_8", "ball");
            Intent intent = new Intent(this, FloatWebActivity.class);
            // Unlike the forum page, this start passes no hasTitle extra.
            intent.putExtra("url", AccountManager.getInstance().getWelfareMoreUrl());
            startActivity(intent);
        } else if (v.getId() == ResourceUtils.getResId(this, "id", "hide_float_ll")) {// 隐藏悬浮球
            AccountManager.getInstance().reportClickEvent("ball_10", "ball");
            try {
				ChoiceDialog dialog = new ChoiceDialog(this);
				dialog.setTitleText("提示");
				dialog.setMessageText("是否隐藏悬浮球？下次启动客户端会再次显示。");
				dialog.setCancelable(true);
				dialog.setNegativeButton("否", new UserCenterDismissListener(this, dialog));
				// Only the positive button hides the ball; the negative one gets
				// UserCenterDismissListener.
				dialog.setPositiveButton("是", new HideFloatBallListener(this,dialog));
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xy_activity_user_center"));
        // Registering on the shared stack lets finishAllActivities, as called by the real-name
        // screen's go_game button, close this screen too.
        ActivityStack.getInstance().addActivity(this);
        instance = this;
        nickNameText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "mg_user_nick_name_tv"));
        accountText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "mg_user_account_tv"));
        accountText.setText("账号:" + AccountUtils.formatAccount(PreferenceUtils.getAccountName(this)));
        nickNameLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "nick_name_ll"));
        inputNameLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "input_name_ll"));
        nickNameEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "edit_nick_name_et"));
        // setFilters replaces the whole filter array, so this emoji filter is the only one on the
        // nickname field.
        nickNameEdit.setFilters(new InputFilter[] {new EmojiInputFilter()});
        findViewById(ResourceUtils.getResId(this, "id", "mg_close_iv")).setOnClickListener(this);
        findViewById(ResourceUtils.getResId(this, "id", "edit_nick_iv")).setOnClickListener(this);// 编辑昵称
        findViewById(ResourceUtils.getResId(this, "id", "confirm_nick_name_tv")).setOnClickListener(this);// 确认昵称
        findViewById(ResourceUtils.getResId(this, "id", "user_custom_ll")).setOnClickListener(this);
        findViewById(ResourceUtils.getResId(this, "id", "change_account_ll")).setOnClickListener(this);
        findViewById(ResourceUtils.getResId(this, "id", "user_form_ll")).setOnClickListener(this);
        findViewById(ResourceUtils.getResId(this, "id", "account_security_ll")).setOnClickListener(this);
        findViewById(ResourceUtils.getResId(this, "id", "more_welfare_ll")).setOnClickListener(this);
        findViewById(ResourceUtils.getResId(this, "id", "hide_float_ll")).setOnClickListener(this);

        // Returning here still leaves every click listener attached; account info is then first
        // requested on a later resume, since the first resume skips the fetch.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, "请先连接网络");
            return;
        }
        AccountManager.getAccountInfo(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks XYPaySDK to show its float window each time this screen is destroyed, after the
        // base teardown.
        XYPaySDK.showFloatWindow(this);
    }

    @Override
    public void onPause() {
        // Passing 0 for both animations suppresses the transition animation when the screen is
        // paused.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On later resumes, such as returning from account security, account info is fetched again
        // so the nickname and phone stay current; offline, only a toast is shown.
        if (firstResume) {
            firstResume = false;
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showToast(this, "请先连接网络");
            } else {
                AccountManager.getAccountInfo(this);
            }
        }
        // Both toast singletons are dismissed on every resume, including the first.
        ChangeAccountToast.getInstance().dismiss();
        QuickLoginToast.getInstance().dismiss();
    }

    @Override
    public void onSuccess(NetWorkAction action, Object object) {
        NetResponse response = (NetResponse) object;
        if (action == NetWorkAction.EVENT_GET_ACCOUNT_INFO) {
            // A non-zero code changes nothing, so hasUserInfo keeps its previous value.
            if (response.getCode() == 0) {
                String nick = JsonParser.getString(response.getData().toString(), "nick");
                try {
                    JSONObject jsonObject = new JSONObject(response.getData().toString());
                    // The flag changes only when the key is present. A non-empty value stores 1
                    // and an empty or JSON null one stores 0. A parse error leaves the flag
                    // unchanged, and nick and phone are still handled.
                    if (jsonObject.has("idcard") && jsonObject.get("idcard") != null) {
                        if (!jsonObject.isNull("idcard") && !TextUtils.isEmpty(jsonObject.getString("idcard"))) {
                            PreferenceUtils.setIdCard(BaseAnchorImpl.sAppContext, 1);
                        } else {
                            PreferenceUtils.setIdCard(BaseAnchorImpl.sAppContext, 0);
                        }
                    }
                } catch (Exception e) {}
                // The label is null-checked; an empty nick shows a placeholder and leaves the
                // stored nickname as it was.
                if (nickNameText != null) {
                    if (TextUtils.isEmpty(nick)) {// 昵称为空
                        nickNameText.setText("未设置昵称");
                    } else {
                        nickNameText.setText(nick);
                        PreferenceUtils.setNick(this, nick);
                    }
                }
                phone = JsonParser.getString(response.getData().toString(), "phone");
                // The phone is stored as returned, with no emptiness check, and hasUserInfo is set
                // whatever its value.
                PreferenceUtils.setPhone(this, phone);
                hasUserInfo = true;
            }
        } else if (action == NetWorkAction.EVENT_CHANGE_NICK) {// 修改昵称
            // The input row is closed and cleared whatever the result, so after a failed change
            // the user must tap the edit icon again.
            nickNameLayout.setVisibility(View.VISIBLE);
            inputNameLayout.setVisibility(View.GONE);
            nickNameEdit.setText("");
            if (response.getCode() == 0) {
                // Only the label changes; unlike the account info path, the new nickname is not
                // stored in preferences here.
                nickNameText.setText(newNickName);
                ToastUtils.showToast(this, "昵称修改成功");
            } else {
                ToastUtils.showErrorToast(this, response.getMsg());
            }
        } else if (action == NetWorkAction.EVENT_GET_FORUM_URL) {// 获取论坛url
            if (response.getCode() == 0) {
                String forumUrl = JsonParser.getString(response.getData().toString(), "url");
                Intent intent = new Intent(this, FloatWebActivity.class);
                intent.putExtra("url", forumUrl);
                intent.putExtra("hasTitle", false);
                startActivity(intent);
            } else {
                ToastUtils.showErrorToast(this, response.getMsg());
            }
        }
    }
}
