package com.ralvinex.utils;

import android.content.Context;
import android.content.Intent;

import com.ralvinex.ui.AccountDetailActivity;
import com.ralvinex.ui.HelpActivity;
import com.ralvinex.ui.UserCenterActivity;
import com.xy.xypay.bean.LoginResult;

/**
 * What the float ball and its menu open. Callers may hand the application context, so every page
 * starts in a new task.
 */
public final class FloatActionUtils {

    /**
     * Opens a menu page: 0 the account page, 1 the forum, 2 the gifts (7 the game centre), each hosted by
     * AccountDetailActivity under the same number.
     */
    public static void openTab(Context context, int tab) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, AccountDetailActivity.class);
        intent.putExtra("account fragment type", tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * The ball's own tap: 0 opens the user centre; other tabs as openTab.
     */
    public static void handleMenuClick(Context context, int tab) {
        if (tab != 0) {
            openTab(context, tab);
            return;
        }
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, UserCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    public static void openHelp(Context context) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    public static void showToast(Context context, String msg) {
        ToastUtils.showToast(context, msg);
    }

    /**
     * Hands a login result (code 1001 success, 1002 failure, 1003 cancel) to the game's login
     * callback.
     */
    public static void notifyResult(Context context, int code, String message) {
        LoginResult loginResult = new LoginResult();
        loginResult.setCode(code);
        loginResult.setMessage(message);
        if (code == 1001) {
            loginResult.setOpenUid(PreferenceUtils.getUid(context));
        }
        if (BaseAnchorImpl.loginCallback != null) {
            BaseAnchorImpl.loginCallback.onLogin(loginResult);
        }
    }
}
