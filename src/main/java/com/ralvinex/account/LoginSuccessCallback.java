/*
 * Completes a login once the server responds, unless AccountManager.skipLoginResult is set. In
 * that case it stores the phone from the response and reports a LoginResult with code 1001 and the
 * stored uid to BaseAnchorImpl.loginCallback. It then marks the login as successful, shows the
 * floating window, optionally shows the change-account toast, and finishes the activity. The skip
 * flag is cleared after every response, so setting it suppresses only the next result.
 */
package com.ralvinex.account;

import android.app.Activity;
import android.content.Context;

import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.JsonParser;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.ResultCallback;
import com.ralvinex.toast.ChangeAccountToast;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.StringUtils;
import com.xy.xypay.bean.LoginResult;
import com.xy.xypay.utils.XYPaySDK;

final class LoginSuccessCallback implements ResultCallback {
    /**
     * context is later cast to Activity and finished, so it must be an Activity.
     */
    LoginSuccessCallback(AccountManager accountManager, Context context, boolean showChangeAccount) {
        this.owner = accountManager;
        this.context = context;
        this.showChangeAccount = showChangeAccount;
    }

    final AccountManager owner;

    private final Context context;

    /**
     * When true, a toast names the logged-in user and offers to leave that account through
     * LogoutClickListener.
     */
    private final boolean showChangeAccount;

    @Override
    public final void onSuccess(NetWorkAction action, Object result) {
        NetResponse netResponse = (NetResponse) result;
        if (!AccountManager.skipLoginResult) {
            // JsonParser.getString returns an empty string when data is not a JSON object or has
            // no phone. hasPhone is then false and an empty phone is stored.
            String phone = JsonParser.getString(netResponse.getData().toString(), "phone");
            PreferenceUtils.setPhone(context, phone);
            boolean hasPhone = !StringUtils.isEmpty(phone);
            LoginResult loginResult = new LoginResult();
            loginResult.setCode(1001);
            loginResult.setMessage("登录成功");
            loginResult.setOpenUid(PreferenceUtils.getUid(this.context));
            loginResult.setBindPhone(hasPhone);
            BaseAnchorImpl.loginCallback.onLogin(loginResult);
            BaseAnchorImpl.sIsLoginSuccess = true;
            // The showing flag is reset to false before the SDK is asked to show the float window.
            PreferenceUtils.setFloatWindowShowing(context, false);
            XYPaySDK.showFloatWindow(context);
            if (showChangeAccount) {
                ChangeAccountToast.getInstance().show(context, PreferenceUtils.getUserName(this.context),
                    new LogoutClickListener(LoginSuccessCallback.this, context));
            }
            ((Activity) context).finish();
        }
        // Cleared on both paths, so one set of the flag skips exactly one login result.
        AccountManager.skipLoginResult = false;
    }
}
