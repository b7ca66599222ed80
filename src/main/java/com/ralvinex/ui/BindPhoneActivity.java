/*
 * Binds a phone number to the logged-in account in two steps: request an SMS code, then send the
 * number with that code. The get-code click starts a countdown at once and disables the button; a
 * refused reply in onSuccess stops it and re-enables the button. A successful bind reports the
 * number to the game's registered callback, stores it and closes the screen.
 */
package com.ralvinex.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.ResultCallback;
import com.ralvinex.utils.AccountUtils;
import com.ralvinex.utils.ActivityStack;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.ToastUtils;
import com.xy.xypay.bean.BindPhoneResult;

/**
 * 绑定手机：获取验证码后绑定，成功后通知游戏并保存手机号
 */
public class BindPhoneActivity extends BaseFragmentActivity implements View.OnClickListener, ResultCallback {

    /**
     * Disabled while a code countdown runs; re-enabled here if the server refuses the code
     * request.
     */
    TextView codeButton;
    private EditText phoneInput;
    private EditText codeInput;
    /**
     * The number trimmed on the last get-code or bind click, which is the one sent.
     */
    private String phone = "";
    /**
     * Replaced on each get-code click and cancelled on refusal or destroy.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResId(this, "id", "iv_back")) {
            finish();
        } else if (v.getId() == ResourceUtils.getResId(this, "id", "go_game")) {
            ActivityStack.getInstance().finishAllActivities();
            finish();
        } else if (v.getId() == ResourceUtils.getResId(this, "id", "xy_activity_bind_phone_getcode")) {
            phone = phoneInput.getText().toString().trim();
            // Trimmed first, so " 13812345678 " still passes the check.
            if ("".equals(phone) || !StringUtils.isPhoneNumberValid(phone)) {
                ToastUtils.showToast(this, "手机号码为空或者格式不正确");
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showToast(this, "请先连接网络");
                return;
            }
            // The countdown starts with the request; a refused request stops it in onSuccess.
            codeButton.setEnabled(false);
            countDownTimer = new BindPhoneCountDownTimer(this);
            countDownTimer.start();
            // The reply comes back to onSuccess as EVENT_BOUND_MOBILE_GET_CODE.
            AccountManager.getInstance().requestBoundMobileCode(this, phone);
        } else if (v.getId() == ResourceUtils.getResId(this, "id", "xy_activity_bind_phone_btn")) {
            phone = phoneInput.getText().toString().trim();
            // The code is not trimmed, unlike the number.
            String code = codeInput.getText().toString();
            // Only emptiness is checked here; the number's format is checked only on get-code.
            if ("".equals(phone) || "".equals(code)) {
                ToastUtils.showLongToast(this, "手机号码和验证码不能为空");
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showToast(this, "请先连接网络");
                return;
            }
            // The reply comes back to onSuccess as EVENT_BOUND_MOBILE.
            AccountManager.getInstance().boundMobile(this, phone, code);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xy_activity_bind_phone"));
        // Stretches the window to full screen whatever size the theme gives it.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        TextView accountText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_activity_bind_phone_account"));
        TextView phoneText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_activity_bind_phone_phone"));
        phoneInput = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xy_activity_bind_phone_et"));
        codeInput = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xy_activity_bind_phone_code_et"));
        codeButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_activity_bind_phone_getcode"));
        findViewById(ResourceUtils.getResId(this, "id", "iv_back")).setOnClickListener(this);
        findViewById(ResourceUtils.getResId(this, "id", "go_game")).setOnClickListener(this);
        findViewById(ResourceUtils.getResId(this, "id", "xy_activity_bind_phone_btn")).setOnClickListener(this);
        codeButton.setOnClickListener(this);

        accountText.setText(AccountUtils.maskName(PreferenceUtils.getAccountName(this)));
        // A number already bound is shown masked; binding again replaces it.
        String boundPhone = getIntent().getStringExtra("phone");
        // The literal string "null" counts as no bound number.
        if (!TextUtils.isEmpty(boundPhone) && !"null".equals(boundPhone)) {
            // Masks the middle four of any eleven-digit run, so "13812345678" shows as
            // "138****5678"; numbers of other lengths stay unmasked.
            phoneText.setText(boundPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            phoneText.setVisibility(View.VISIBLE);
        } else {
            phoneText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates the button after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onSuccess(NetWorkAction action, Object object) {
        // Every reply arrives as a NetResponse.
        NetResponse response = (NetResponse) object;
        if (action == NetWorkAction.EVENT_BOUND_MOBILE) {
            // A code of 0 means the bind succeeded; any other code shows the server's message and
            // keeps the screen open.
            if (response.getCode() == 0) {
                ToastUtils.showLongToast(this, getResources().getString(ResourceUtils.getResId(this, "string", "bind_success")));
                // Reports the number from the last click, which is the one just bound.
                BindPhoneResult result = new BindPhoneResult(PreferenceUtils.getUid(BaseAnchorImpl.sAppContext), true, phone);
                // No game callback registered means the game is simply not told.
                if (BaseAnchorImpl.bindPhoneCallback != null) {
                    BaseAnchorImpl.bindPhoneCallback.onBindPhone(result);
                }
                PreferenceUtils.setPhone(BaseAnchorImpl.sAppContext, phone);
                finish();
            } else {
                ToastUtils.showLongToast(this, response.getMessage());
            }
        } else if (action == NetWorkAction.EVENT_BOUND_MOBILE_GET_CODE) {
            // On refusal the countdown stops early and the button is re-enabled to retry at once.
            if (response.getCode() != 0 && countDownTimer != null) {
                countDownTimer.cancel();
                codeButton.setText("重新获取");
                codeButton.setEnabled(true);
            }
            // The server message is shown whether the code was sent or not.
            ToastUtils.showLongToast(this, response.getMessage());
        }
    }
}
