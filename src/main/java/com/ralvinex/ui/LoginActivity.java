package com.ralvinex.ui;

import android.os.Bundle;

import com.ralvinex.dialog.ChoiceDialog;
import com.ralvinex.fragment.LoginFragment;
import com.ralvinex.utils.AccountUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.xy.xypay.utils.XYPaySDK;

/**
 * The SDK login screen: hosts LoginFragment, which switches the login pages. LoginSuccessCallback
 * finishes it once a login has gone through.
 */
public class LoginActivity extends BaseFragmentActivity {
    ChoiceDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(this, "layout", "xy_activity_login"));
        // While the ball may not float and the tip has not been turned off, the tip comes first and
        // the login pages are built when it closes (LoginDismissListener).
        if (!PreferenceUtils.isForbidFloatWinTipShow(this) && !AccountUtils.isFloat(this)) {
            mDialog = new ChoiceDialog(this);
            mDialog.setTitleText("提示");
            mDialog.setMessageText("悬浮窗权限未开启，悬浮球将无法显示。");
            mDialog.setCancelable(false);
            mDialog.addButton("确定", new LoginConfirmListener(this, this));
            mDialog.addButton("不再提示", new LoginNoClickListener(this));
            mDialog.setOnDismissListener(new LoginDismissListener(this));
            mDialog.show();
        } else {
            initView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After a login the ball goes on the game's screen, which is in front again by now (this
        // screen's window, which LoginSuccessCallback showed it on, is gone).
        XYPaySDK.showFloatWindow(this);
    }

    /**
     * Puts the login fragment into the screen.
     */
    void initView() {
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceUtils.getResourceId(this, "id", "xy_main"), new LoginFragment())
                .commitAllowingStateLoss();
    }
}
