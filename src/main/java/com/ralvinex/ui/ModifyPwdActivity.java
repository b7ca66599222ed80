/*
 * Lets the signed-in user change the account password, either by typing the old one or by
 * resetting it with a code sent to the bound phone; with no bound phone, the phone tab sends them
 * to BindPhoneActivity instead. onCreate finds the views, fills the old-password box from the
 * saved last-login record, and shows the account name and phone with parts masked. Every click
 * goes to onClick; the tab clicks set the mode field, which decides what the OK button does.
 * Requests go through AccountManager. onSuccess handles the replies by their NetWorkAction: it
 * saves the returned token and password records, or starts the code countdown.
 */
package com.ralvinex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.JsonParser;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.ResultCallback;
import com.ralvinex.utils.AccountUtils;
import com.ralvinex.utils.ActivityStack;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

public class ModifyPwdActivity extends BaseFragmentActivity implements
        View.OnClickListener, ResultCallback {
    private ImageView backButton;

    private ImageView newPwdEyeButton;
    private ImageView usePhoneNewPwdEyeButton;

    private TextView gameButton;
    private TextView pwdTab;
    private TextView phoneTab;

    private TextView accountText;

    private TextView usePhoneAccountText;
    private TextView noBindAccountText;

    private TextView phoneText;

    /**
     * Disabled in onSuccess once a code is sent, so a second code cannot be asked for while the
     * countdown runs; it is package-private rather than private.
     */
    TextView getCodeButton;
    private TextView okButton;

    private EditText oldPwdInput;
    private EditText newPwdInput;

    private EditText codeInput;
    private EditText usePhoneNewPwdInput;

    private View pwdPanel;
    private View phonePanel;
    private View noBindPanel;

    /**
     * Taken from the "phone" intent extra in onCreate; null or empty means no phone is bound,
     * which makes the phone tab switch to mode 3.
     */
    private String phone;

    private String accountName;

    /**
     * 1 is the old-password change, 2 is the reset by phone code, and 3 is the no-bound-phone
     * case, where OK opens the binding screen. It starts at 1, so OK sends a password change until
     * the phone tab is clicked.
     */
    private int mode = 1;

    /**
     * Whether each new-password box is showing plain text; each eye button flips its flag and its
     * input type together.
     */
    private boolean newPwdVisible = false;
    private boolean usePhoneNewPwdVisible = false;
    /**
     * Null until a code has been sent; onSuccess creates it and onDestroy cancels it.
     */
    CountDownTimer countDownTimer;

    /**
     * Splits the saved last-login record on "&#&" and returns the second field. It does so only
     * when there are more than two fields: "a&#&b&#&c" gives "b", but "a&#&b" gives "".
     */
    private String getLastLoginPassword(){
        String password = "";
        try{
            String lastUserLogin = PreferenceUtils.getLastUserLogin(this);
            if(!TextUtils.isEmpty(lastUserLogin)){
                String[] values = lastUserLogin.split("&#&");
                if(values != null && values.length > 2){
                    password = values[1];
                }
            }
        }catch (Exception e){
            // Any failure is only logged, so the method still returns "" and the old-password box
            // stays blank.
            e.printStackTrace();
        }

        return password;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getIdentifier(this, "id", "iv_back")) {
            finish();

        } else if (v.getId() == ResourceUtils.getIdentifier(this, "id",
                "go_game")) {
            // Closes every activity tracked by ActivityStack, then finishes this one as well.
            ActivityStack.getInstance().finishAllActivities();
            finish();

        } else if (v.getId() == ResourceUtils.getIdentifier(this, "id",
                "xy_activity_modify_pwd_by_pwd")) {
            // The password tab shows only the old/new password panel and gives the left tab its
            // selected background and white text.
            pwdPanel.setVisibility(View.VISIBLE);
            phonePanel.setVisibility(View.GONE);
            noBindPanel.setVisibility(View.GONE);

            pwdTab.setBackgroundResource(ResourceUtils.getIdentifier(this,
                    "drawable", "float_usercenter_left_choose"));

            phoneTab.setBackgroundResource(ResourceUtils.getIdentifier(this,
                    "drawable", "float_usercenter_right"));

            pwdTab.setTextColor(getResources().getColor(
                    ResourceUtils.getIdentifier(this, "color", "white")));
            phoneTab.setTextColor(getResources().getColor(
                    ResourceUtils.getIdentifier(this, "color", "text_4c")));

            // Mode 1 makes the OK button call changePassword.
            mode = 1;
            okButton.setText("确定");

        } else if (v.getId() == ResourceUtils.getIdentifier(this, "id",
                "xy_activity_modify_pwd_by_phone")) {

            // With no phone from the intent there is nothing to send a code to, so the no-bind
            // panel is shown instead and OK switches to its bind-phone label.
            if(TextUtils.isEmpty(phone)){
                pwdPanel.setVisibility(View.GONE);
                phonePanel.setVisibility(View.GONE);
                noBindPanel.setVisibility(View.VISIBLE);
                mode = 3;
                okButton.setText("前往绑定手机");
            }else{
                pwdPanel.setVisibility(View.GONE);
                phonePanel.setVisibility(View.VISIBLE);
                noBindPanel.setVisibility(View.GONE);
                mode = 2;
                okButton.setText("确定");
            }

            pwdTab.setBackgroundResource(ResourceUtils.getIdentifier(this,
                    "drawable", "float_usercenter_left"));

            phoneTab.setBackgroundResource(ResourceUtils.getIdentifier(this,
                    "drawable", "float_usercenter_right_choose"));

            pwdTab.setTextColor(getResources().getColor(
                    ResourceUtils.getIdentifier(this, "color", "text_4c")));

            phoneTab.setTextColor(getResources().getColor(
                    ResourceUtils.getIdentifier(this, "color", "white")));

        } else if (v.getId() == ResourceUtils.getIdentifier(this, "id",
                "xy_activity_modify_pwd_new_pwd_see")) {

            // Changing the input type between the hidden and visible password variations changes
            // how the typed text is shown without changing it; the eye icon is switched to match.
            if (newPwdVisible) {
                newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                newPwdEyeButton.setBackgroundResource(ResourceUtils
                        .getIdentifier(ModifyPwdActivity.this, "drawable",
                                "mg_float_eye_close"));
                newPwdVisible = false;
            } else {
                newPwdInput
                        .setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                newPwdEyeButton.setBackgroundResource(ResourceUtils
                        .getIdentifier(ModifyPwdActivity.this, "drawable",
                                "mg_float_eye_open"));
                newPwdVisible = true;
            }

        } else if (v.getId() == ResourceUtils.getIdentifier(this, "id",
                "xy_activity_modify_pwd_usephone_new_pwd_see")) {

            if (usePhoneNewPwdVisible) {
                usePhoneNewPwdInput
                        .setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                usePhoneNewPwdEyeButton
                        .setBackgroundResource(ResourceUtils.getIdentifier(
                                ModifyPwdActivity.this, "drawable",
                                "mg_float_eye_close"));
                usePhoneNewPwdVisible = false;
            } else {
                usePhoneNewPwdInput
                        .setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                usePhoneNewPwdEyeButton
                        .setBackgroundResource(ResourceUtils.getIdentifier(
                                ModifyPwdActivity.this, "drawable",
                                "mg_float_eye_open"));
                usePhoneNewPwdVisible = true;
            }

        } else if (v.getId() == ResourceUtils.getIdentifier(this, "id",
                "xy_activity_modify_pwd_usephone_getcode")) {
            // The code is requested for the phone taken from the intent; the reply is handled in
            // onSuccess under EVENT_FIND_MOBILE_GET_CODE.
            if (!NetworkUtils.isNetworkConnected(ModifyPwdActivity.this)) {
                ToastUtils.showToast(ModifyPwdActivity.this, "请先连接网络");
                return;
            }
            AccountManager.getInstance().requestFindMobileCode(
                    ModifyPwdActivity.this, phone);

        } else if (v.getId() == ResourceUtils.getIdentifier(this, "id",
                "xy_activity_modify_pwd_ok")) {
            // The OK action depends on the mode last set by a tab click.
            if (mode == 1) {
                if (!NetworkUtils.isNetworkConnected(ModifyPwdActivity.this)) {
                    ToastUtils.showToast(ModifyPwdActivity.this, "请先连接网络");
                    return;
                }

                // Both boxes are trimmed first, so input of only spaces counts as empty and
                // nothing is sent.
                if (TextUtils.isEmpty(oldPwdInput.getText().toString().trim()) ||
                    TextUtils.isEmpty(newPwdInput.getText().toString().trim())) {
                    ToastUtils.showToast(ModifyPwdActivity.this, "密码不能为空");
                    return;
                }
                String oldPwd = oldPwdInput.getText().toString().trim();
                String newPwd = newPwdInput.getText().toString().trim();
                // The screen has only one new-password box, so the same value fills both of the
                // last two arguments.
                AccountManager.getInstance().changePassword(
                        ModifyPwdActivity.this, oldPwd, newPwd, newPwd);

            } else if (mode == 2) {
                if (!NetworkUtils.isNetworkConnected(ModifyPwdActivity.this)) {
                    ToastUtils.showToast(ModifyPwdActivity.this, "请先连接网络");
                    return;
                }
                if(TextUtils.isEmpty(codeInput.getText().toString().trim()) ||
                        TextUtils.isEmpty(usePhoneNewPwdInput.getText().toString().trim())){
                    ToastUtils.showToast(ModifyPwdActivity.this, "验证码或密码不能为空");
                    return;
                }

                String code = codeInput.getText().toString().trim();
                String pwd = usePhoneNewPwdInput.getText().toString().trim();
                // Sends the phone from the intent with the trimmed code and new password; the
                // reply comes back as EVENT_FIND_PWD_BY_MOBILE.
                AccountManager.getInstance().findPasswordByMobile(
                        ModifyPwdActivity.this,phone, code, pwd);

            }else if(mode == 3){
                // In mode 3 the phone extra is empty, and it is passed on as is. This screen
                // closes so that the binding screen takes its place.
                Intent intent = new Intent(ModifyPwdActivity.this, BindPhoneActivity.class);
                intent.putExtra("phone",phone);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdentifier(this, "layout",
                "xy_activity_modify_pwd"));

        // Makes the window fill the screen in both directions.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        backButton = (ImageView) findViewById(ResourceUtils.getIdentifier(this,
                "id", "iv_back"));
        newPwdEyeButton = (ImageView) findViewById(ResourceUtils.getIdentifier(
                this, "id", "xy_activity_modify_pwd_new_pwd_see"));

        usePhoneNewPwdEyeButton = (ImageView) findViewById(ResourceUtils
                .getIdentifier(this, "id",
                        "xy_activity_modify_pwd_usephone_new_pwd_see"));

        gameButton = (TextView) findViewById(ResourceUtils.getIdentifier(this,
                "id", "go_game"));
        pwdTab = (TextView) findViewById(ResourceUtils.getIdentifier(this, "id",
                "xy_activity_modify_pwd_by_pwd"));
        phoneTab = (TextView) findViewById(ResourceUtils.getIdentifier(this,
                "id", "xy_activity_modify_pwd_by_phone"));
        accountText = (TextView) findViewById(ResourceUtils.getIdentifier(this,
                "id", "xy_activity_modify_pwd_account"));

        usePhoneAccountText = (TextView) findViewById(ResourceUtils
                .getIdentifier(this, "id",
                        "xy_activity_modify_pwd_usephone_account"));

        noBindAccountText = (TextView) findViewById(ResourceUtils
                .getIdentifier(this, "id",
                        "xy_activity_modify_pwd_usephone_nobind_account"));

        phoneText = (TextView) findViewById(ResourceUtils.getIdentifier(this,
                "id", "xy_activity_modify_pwd_usephone_phone"));
        getCodeButton = (TextView) findViewById(ResourceUtils.getIdentifier(
                this, "id", "xy_activity_modify_pwd_usephone_getcode"));
        okButton = (TextView) findViewById(ResourceUtils.getIdentifier(this,
                "id", "xy_activity_modify_pwd_ok"));

        oldPwdInput = (EditText) findViewById(ResourceUtils.getIdentifier(this,
                "id", "xy_activity_modify_pwd_old_pwd"));

        newPwdInput = (EditText) findViewById(ResourceUtils.getIdentifier(this,
                "id", "xy_activity_modify_pwd_new_pwd"));

        codeInput = (EditText) findViewById(ResourceUtils.getIdentifier(this,
                "id", "xy_activity_modify_pwd_usephone_code"));
        usePhoneNewPwdInput = (EditText) findViewById(ResourceUtils
                .getIdentifier(this, "id",
                        "xy_activity_modify_pwd_usephone_new_pwd"));

        pwdPanel = findViewById(ResourceUtils.getIdentifier(this, "id",
                "xy_activity_modify_pwd_usepwd"));
        phonePanel = findViewById(ResourceUtils.getIdentifier(this, "id",
                "xy_activity_modify_pwd_usephone"));
        noBindPanel = findViewById(ResourceUtils.getIdentifier(this, "id",
                "xy_activity_modify_pwd_usephone_nobind"));

        // Pre-fills the old password from the last-login record; an empty string leaves the box
        // blank.
        oldPwdInput.setText(getLastLoginPassword());

        backButton.setOnClickListener(this);
        gameButton.setOnClickListener(this);
        pwdTab.setOnClickListener(this);
        phoneTab.setOnClickListener(this);
        newPwdEyeButton.setOnClickListener(this);
        usePhoneNewPwdEyeButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);


        // The phone is read once here and used later by the tab switch, the code request and the
        // reset call.
        phone = getIntent().getStringExtra("phone");

        accountName = PreferenceUtils.getAccountName(this);
        // The two password panels show the masked account name, while the no-bind panel shows it
        // in full.
        accountText.setText(AccountUtils.maskName(accountName));
        usePhoneAccountText
                .setText(AccountUtils.maskName(accountName));
        noBindAccountText.setText(accountName);

        if (!TextUtils.isEmpty(phone)) {
            // Hides the middle four digits of a 3+4+4 run, so "13812345678" becomes "138****5678".
            // A number without such a run is shown unchanged.
            phoneText.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})",
                    "$1****$2"));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The code countdown holds this activity and writes to its button until it is cancelled.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onSuccess(NetWorkAction action, Object bean) {
        NetResponse netResponse = (NetResponse) bean;
        if (action == NetWorkAction.EVENT_CHANGE_PWD) {
            if (netResponse.getCode() == 0) {
                // The reply data is turned into a string and parsed once for each of token,
                // username and phone.
                String token = JsonParser.getString(netResponse.getData().toString(),
                        "token");
                String username = JsonParser.getString(netResponse.getData()
                        .toString(), "username");
                String phone = JsonParser.getString(netResponse.getData().toString(),
                        "phone");

                // The new token is stored before the password records are saved.
                PreferenceUtils.setToken(this, token);
                // The saved password is read back from the input box, not from the reply, so it is
                // whatever the box holds when the reply arrives.
                String password = newPwdInput.getText().toString().trim();
                // The new password is saved under both the returned phone and the username. Only
                // the order of the two saves depends on whether the stored user name equals the
                // returned one.
                if (TextUtils
                        .equals(PreferenceUtils.getUserName(this), username)) {
                    AccountManager.getInstance().saveAccountRecord(password,
                            phone);
                    AccountManager.getInstance().saveAccountRecord(password,
                            username);

                } else {
                    AccountManager.getInstance().saveAccountRecord(password,
                            username);
                    AccountManager.getInstance().saveAccountRecord(password,
                            phone);
                }

                ToastUtils.showToast(ModifyPwdActivity.this, "修改密码成功");
                // Closes the screen only when the change succeeded; on failure the user stays to
                // try again.
                finish();

            } else {
                ToastUtils.showErrorToast(ModifyPwdActivity.this,
                        netResponse.getMessage());
            }

        } else if (action == NetWorkAction.EVENT_FIND_MOBILE_GET_CODE) {
            if (netResponse.getCode() == 0) {
                ToastUtils.showToast(ModifyPwdActivity.this, "验证码发送成功");
                // Disables the button before the countdown starts so that it cannot be pressed
                // again. The timer is kept in the field so that onDestroy can cancel it.
                getCodeButton.setEnabled(false);
                countDownTimer = new ModifyPwdCountDownTimer(this);
                countDownTimer.start();
            } else {
                ToastUtils.showToast(ModifyPwdActivity.this, netResponse.getMessage());
            }

        } else if (action == NetWorkAction.EVENT_FIND_PWD_BY_MOBILE) {
            if (netResponse.getCode() == 0) {
                if (netResponse.getCode() == 0) {
                    String token = JsonParser.getString(netResponse.getData()
                            .toString(), "token");
                    String username = JsonParser.getString(netResponse.getData()
                            .toString(), "username");
                    String phone = JsonParser.getString(netResponse.getData()
                            .toString(), "phone");

                    PreferenceUtils.setToken(this, token);
                    // The same saving as in the change path, but the password comes from the phone
                    // panel's new-password box.
                    String password = usePhoneNewPwdInput.getText().toString().trim();
                    if (TextUtils.equals(PreferenceUtils.getUserName(this),
                            username)) {
                        AccountManager.getInstance().saveAccountRecord(
                                password, phone);
                        AccountManager.getInstance().saveAccountRecord(
                                password, username);

                    } else {
                        AccountManager.getInstance().saveAccountRecord(
                                password, username);
                        AccountManager.getInstance().saveAccountRecord(
                                password, phone);
                    }

                    ToastUtils.showToast(ModifyPwdActivity.this, "修改密码成功");
                    finish();

                } else {
                    ToastUtils.showErrorToast(ModifyPwdActivity.this,
                            netResponse.getMessage());
                }
            } else {
                ToastUtils.showToast(ModifyPwdActivity.this, netResponse.getMessage());
            }
        }

    }

}
