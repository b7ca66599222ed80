package com.ralvinex.ui;

import android.os.Bundle;

import com.ralvinex.dialog.ChoiceDialog;
import com.ralvinex.utils.BaseAnchorImpl;
import com.xy.xypay.bean.LogoutResult;

/**
 * The exit dialog XYPaySDK.logout opens. Its answer goes to BaseAnchorImpl.logoutCallback once:
 * 1002 for the forum, 1001 when the screen closes any other way (the game then exits).
 */
public class LogoutActivity extends BaseFragmentActivity {
    ChoiceDialog dialog;
    private boolean notified = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new ChoiceDialog(this);
        dialog.setTitleText("提示");
        dialog.setMessageText("确定要退出游戏吗？");
        dialog.setCancelable(false);
        dialog.addButton("进入论坛", new LogoutYesClickListener(this));
        dialog.addButton("退出游戏", new LogoutNoClickListener(this));
        dialog.setOnDismissListener(new LogoutDismissListener(this));
        dialog.show();
    }

    /**
     * Hands the answer to the game's logout callback; only the first answer counts.
     */
    final void notifyLogout(int code) {
        if (notified) {
            return;
        }
        notified = true;
        if (BaseAnchorImpl.logoutCallback != null) {
            BaseAnchorImpl.logoutCallback.onLogout(new LogoutResult(code));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            notifyLogout(1001);
        }
    }
}
