/*
 * Account security menu with a back button and four rows. Three rows report a click event and open
 * the password, phone-binding or real-name screen. The fourth asks for confirmation before account
 * logout. The phone number comes first from the launching intent and is reloaded from preferences
 * on every resume; it is passed on to the password and phone screens. As the ResultCallback for
 * logout, a code of 0 closes every activity in ActivityStack, posts the old uid to
 * BaseAnchorImpl's handler and clears the stored login state.
 */
package com.ralvinex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.dialog.ChoiceDialog;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.ResultCallback;
import com.ralvinex.utils.ActivityStack;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

/**
 * 账号安全
 */
public class AccountSecurityActivity extends BaseFragmentActivity implements View.OnClickListener, ResultCallback {

    /**
     * Set from the intent at creation, then replaced by the stored value in onResume, which runs
     * after onCreate, so the stored value is what any click passes on.
     */
    private String phone;

    /**
     * Sends the account logout request; the result arrives in onSuccess.
     */
    static void logoutAccount(AccountSecurityActivity activity) {
        AccountManager.getInstance().logoutAccount(activity);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.getResourceId(this, "id", "iv_back")) {
            this.finish();
        } else {
            // intent stays null for the logout row, which shows a dialog instead, and for any
            // unmatched view, so only the three screen rows start an activity.
            Intent intent = null;
            if (view.getId() == ResourceUtils.getResourceId(this, "id", "modify_pwd_ll")) {
                AccountManager.getInstance().reportClickEvent("ball_2", "ball");

                intent = new Intent(this, ModifyPwdActivity.class);
                intent.putExtra("phone",phone);
            } else if (view.getId() == ResourceUtils.getResourceId(this, "id", "bind_phone_ll")) {
                AccountManager.getInstance().reportClickEvent("ball_3", "ball");
                intent = new Intent(this,BindPhoneActivity.class);
                intent.putExtra("phone",phone);
            } else if (view.getId() == ResourceUtils.getResourceId(this, "id", "real_name_ll")) {
                AccountManager.getInstance().reportClickEvent("ball_4", "ball");
                intent = new Intent(this,RealNameActivity.class);
            } else if (view.getId() == ResourceUtils.getResourceId(this, "id", "logout_account_ll")) {
                final ChoiceDialog dialog = new ChoiceDialog(this);
                dialog.setTitle("提示");
                dialog.setMessage("确认是否注销账号？一旦确认账号将永久注销");
                dialog.setCancelable(true);
                dialog.addButton("取消", new AccountSecurityYesListener(this, dialog));
                dialog.addButton("确认", new AccountSecurityNoListener(this, dialog));
                dialog.show();
            }
            if(intent!=null)
             startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(this, "layout", "mg_activity_account_security"));
        // Makes the window fill the screen whatever size the layout or theme would otherwise give
        // it.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Registered so that finishAllActivities after a successful logout closes this screen too.
        ActivityStack.getInstance().addActivity(this);
        phone = getIntent().getStringExtra("phone");
        findViewById(ResourceUtils.getResourceId(this, "id", "iv_back")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(this, "id", "modify_pwd_ll")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(this, "id", "bind_phone_ll")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(this, "id", "real_name_ll")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(this, "id", "logout_account_ll")).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        phone = PreferenceUtils.getPhone(this);
    }

    @Override
    public void onSuccess(NetWorkAction event, Object result) {
        // The cast happens before the event check, so every result delivered here must be a
        // NetResponse, whatever the event.
        NetResponse response = (NetResponse) result;
        if (event == NetWorkAction.EVENT_LOG_OUT) {// 注销账号
            if (response.getCode() == 0) {
                ToastUtils.showToast(this, "帐号注销成功");
                // Every activity registered in ActivityStack is closed, this one included, before
                // the stored state below is cleared.
                ActivityStack.getInstance().finishAllActivities();
                try {
                    // Message 1 carries the uid, read before it is blanked below, and is posted to
                    // BaseAnchorImpl's shared handler after 500 ms. Any exception from building or
                    // posting it is ignored, so the local state is still cleared.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = PreferenceUtils.getUid(this);
                    BaseAnchorImpl.mHandler.sendMessageDelayed(msg, 500);
                } catch (Exception e) {
                }
                // Clears the login flag and the stored uid, token and account name, marks the
                // account as changed with "Y" and sets the float window flag to showing.
                BaseAnchorImpl.sIsLoginSuccess = false;
                PreferenceUtils.setUid(this, "");
                PreferenceUtils.setToken(this, "");
                PreferenceUtils.setHasChangeAccount(this,"Y");
                PreferenceUtils.setAccountName(this,"");
                PreferenceUtils.setFloatWindowShowing(this,true);
            } else {
                ToastUtils.showToast(this, response.getMessage());
            }
        }
    }
}
