/*
 * Lets the user submit a real name and ID card number for verification and shows whether
 * verification is already done. onCreate picks the form or the done message from the stored
 * ID-card flag. The confirm click sends the pair through AccountManager, and onSuccess handles the
 * EVENT_BIND_IDCARD reply by storing the flag as 1 and closing the screen, so a reopened screen
 * shows the done message.
 */
package com.ralvinex.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.ResultCallback;
import com.ralvinex.utils.ActivityStack;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

/**
 * 实名认证界面
 */
public class RealNameActivity extends BaseFragmentActivity implements View.OnClickListener, ResultCallback {

    private EditText realNameEdit;
    private EditText idCardEdit;
    private TextView confirmButton;
    private TextView hasRealNameView;
    private LinearLayout realNameLayout;
    private TextView sdkVersionView;

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResId(this, "id", "real_name_confirm_tv")) {// 认证
            // The network check comes first, so an offline click shows a toast and never reads the
            // fields.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showToast(this, "请先连接网络");
                return;
            }
            String realName = realNameEdit.getText().toString();
            String idcard = idCardEdit.getText().toString();
            // Both fields must be non-empty; the text is sent untrimmed, so a value of spaces only
            // passes this check.
            if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idcard)) {
                AccountManager.getInstance().bindIdCard(this, realName, idcard);
            } else {
                ToastUtils.showToast(this, "请输入姓名和身份证号");
            }
        } else if (v.getId() == ResourceUtils.getResId(this, "id", "iv_back")) {// 返回
            onBackPressed();
        } else if (v.getId() == ResourceUtils.getResId(this, "id", "go_game")) {
            // Finishes every activity the shared stack holds, then calls finish on this screen as
            // well.
            ActivityStack.getInstance().finishAllActivities();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xy_activity_real_name"));
        // MATCH_PARENT for width and height stretches the window to full screen.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        realNameEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "input_real_name_et"));
        idCardEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "input_idcard_et"));
        confirmButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "real_name_confirm_tv"));
        hasRealNameView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "has_real_name_tv"));
        realNameLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "real_name_ll"));
        sdkVersionView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "sdk_version_tv"));
        findViewById(ResourceUtils.getResId(this, "id", "iv_back")).setOnClickListener(this);
        findViewById(ResourceUtils.getResId(this, "id", "go_game")).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Only a stored value of 1 counts as verified; any other value shows the input form.
        if (PreferenceUtils.getIdCard(this) == 1) {
            realNameLayout.setVisibility(View.GONE);
            hasRealNameView.setVisibility(View.VISIBLE);
        } else {
            realNameLayout.setVisibility(View.VISIBLE);
            hasRealNameView.setVisibility(View.GONE);
        }
        sdkVersionView.setText("SDK版本号:3.3.22");
    }

    @Override
    public void onSuccess(NetWorkAction action, Object object) {
        // The callback object is cast to NetResponse without a type check.
        NetResponse response = (NetResponse) object;
        // Replies for any other action reaching this callback are ignored.
        if (action == NetWorkAction.EVENT_BIND_IDCARD) {// 绑定身份证
            if (response.getCode() == 0) {
                // Storing 1 here is what makes onCreate show the verified message next time; the
                // resource reload and the toast follow, then finish closes the screen.
                PreferenceUtils.setIdCard(this, 1);
                AccountManager.getInstance().loadResourceIdOnce();
                ToastUtils.showToast(this, "实名认证成功");
                finish();
            } else {
                // Appending "" turns a null message into the text "null" rather than passing null
                // to the toast.
                ToastUtils.showToast(this, response.getMsg() + "");
            }
        }

    }
}
