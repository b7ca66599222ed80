/*
 * Public facade the game calls for account, payment and reporting features. Methods either start
 * an SDK activity or forward to AccountManager or the anchors, and results come back later through
 * callbacks kept in static fields of BaseAnchorImpl and DalvoLinAnchor. init must run first: it
 * sets the shared application context and sDalvoLinAnchor. Without them, pay reports 8888 and the
 * report methods pass a null context. Login state lives in BaseAnchorImpl.sIsLoginSuccess; pay and
 * showFloatWindow both require it, and changAccount clears it.
 */
package com.xy.xypay.utils;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.dalvolin.utils.DalvoLinAnchor;
import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.dialog.SelectAutonymDialog;
import com.ralvinex.fragment.PrivacyFragment;
import com.ralvinex.net.JsonParser;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.ResultCallback;
import com.ralvinex.ui.AccountDetailActivity;
import com.ralvinex.ui.LoginActivity;
import com.ralvinex.ui.LogoutActivity;
import com.ralvinex.ui.UserCenterActivity;
import com.ralvinex.utils.AppInfoUtils;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.FloatWindowManager;
import com.ralvinex.utils.ForegroundMonitor;
import com.ralvinex.utils.PreferenceUtils;
import com.xy.xypay.bean.BindPhoneResult;
import com.xy.xypay.bean.GameEventData;
import com.xy.xypay.bean.LoginResult;
import com.xy.xypay.bean.PayArgsCheckResult;
import com.xy.xypay.bean.XPayArg;
import com.xy.xypay.inters.XYBindPhoneCallback;
import com.xy.xypay.inters.XYLoginCallback;
import com.xy.xypay.inters.XYLogoutCallback;
import com.xy.xypay.inters.XYPayCallback;
import com.xy.xypay.inters.XYRecfectCallback;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * SDK 对外入口：初始化、登录、切换账号、退出、支付、角色上报、用户中心、绑定手机、悬浮球。
 */
public final class XYPaySDK {

    /** 账号服务器是否走 https（ApiUrls 读取） */
    public static boolean isHttps = false;

    /** 支付相关的后台任务（如头条付费上报） */
    public static Executor mPayExcutor = Executors.newSingleThreadExecutor();

    /** init 传入的支付中心，未调用 init 时为 null */
    private static DalvoLinAnchor sDalvoLinAnchor;

    private XYPaySDK() {
    }

    /**
     * 初始化：保存应用上下文，注册前后台监听（控制悬浮球），请求初始化配置，在游戏页上弹出隐私协议
     * （已同意过的 PrivacyFragment 自行关闭）。
     */
    public static void init(Application application, BaseAnchorImpl baseAnchor, DalvoLinAnchor dalvoLinAnchor,
                            FragmentManager fragmentManager) {
        Context appContext = application.getApplicationContext();
        // Both anchors get the application context, so the statics keep no Activity alive.
        // checkPayArgs treats a null BaseAnchorImpl.sAppContext as init not called (8888).
        BaseAnchorImpl.sAppContext = appContext;
        DalvoLinAnchor.sAppContext = appContext;
        sDalvoLinAnchor = dalvoLinAnchor;
        // The returned monitor is not kept; the call is made so the monitor exists for this
        // application.
        ForegroundMonitor.getInstance(application);
        AccountManager.getInstance().requestInitConfig(appContext);
        // DialogFragment.show commits a transaction on the caller's FragmentManager, so init has
        // to run while that manager's Activity can still commit.
        new PrivacyFragment().show(fragmentManager, "privacy");
    }

    public static void setHandler(Handler handler) {
        BaseAnchorImpl.mHandler = handler;
    }

    /**
     * 打开登录页。结果经 BaseAnchorImpl.loginCallback 返回；未配置 APP_ID 时直接返回 1000。
     */
    public static void login(Activity activity, XYLoginCallback callback) {
        // The callback is stored before the APP_ID check, so it stays registered even when the
        // 1000 path returns early.
        BaseAnchorImpl.loginCallback = callback;
        // getAppId turns any lookup exception into "", so a missing APP_ID and an unreadable one
        // both land here. The callback then runs synchronously on the caller's thread.
        if (TextUtils.isEmpty(getAppId(activity))) {
            LoginResult result = new LoginResult();
            result.setCode(1000);
            result.setMessage("APP_ID未配置");
            callback.onLogin(result);
            return;
        }
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * 切换账号：与登录相同，重新打开登录页；标记切换账号，登录页列出账号而不自动登录。
     */
    public static void changAccount(Activity activity, XYLoginCallback callback) {
        // Clearing the flag makes pay return 1012 and makes showFloatWindow do nothing until the
        // flag is set true again.
        BaseAnchorImpl.sIsLoginSuccess = false;
        PreferenceUtils.setHasChangeAccount(activity, "Y");
        login(activity, callback);
    }

    /**
     * 打开退出对话框，结果（1001 退出游戏，1002 进入论坛）经 BaseAnchorImpl.logoutCallback 返回。
     */
    public static void logout(Activity activity, XYLogoutCallback callback) {
        BaseAnchorImpl.logoutCallback = callback;
        activity.startActivity(new Intent(activity, LogoutActivity.class));
    }

    /**
     * 支付：先校验参数并以 onStart 返回校验结果，通过（0）后请求支付配置并打开支付页。
     */
    public static void pay(Activity activity, XPayArg arg, XYPayCallback callback) {
        // With no callback nothing runs, not even the argument check, since no result could be
        // reported.
        if (callback == null) {
            // 1001：没有回调可以通知
            return;
        }
        int code = checkPayArgs(activity, arg);
        // onStart receives every code, 0 included, before any payment UI opens; onStart(0) only
        // means the arguments passed.
        callback.onStart(new PayArgsCheckResult(code));
        if (code != 0) {
            return;
        }
        // Both values are kept statically for the rest of the flow; a later pay call replaces
        // them.
        DalvoLinAnchor.xPayArg = arg;
        DalvoLinAnchor.payCallback = callback;
        // 支付实名：实名或手机未完善时先完善资料（SelectAutonymDialog），完善后再拉起支付
        boolean complete = PreferenceUtils.getIdCard(activity) == 1 && !PreferenceUtils.getPhone(activity).equals("");
        if (!complete && PreferenceUtils.isRealNamePayOpen(activity) != 0) {
            // A final copy lets the anonymous callback capture the Activity that started payment.
            final Activity payActivity = activity;
            // On success, payment resumes with the original Activity. On failure, the flow ends
            // with 5001 through the stored payCallback, so the game always gets an onPayFinished.
            BaseAnchorImpl.xyRecfectCallback = new XYRecfectCallback() {
                @Override
                public void onSuccess() {
                    sDalvoLinAnchor.sendPayConfig(payActivity);
                }

                @Override
                public void onFail() {
                    DalvoLinAnchor.payCallback.onPayFinished(5001);
                }
            };
            activity.startActivity(new Intent(activity, SelectAutonymDialog.class));
            return;
        }
        // Reached when details are complete or the real-name switch is off.
        sDalvoLinAnchor.sendPayConfig(activity);
    }

    /**
     * Returns the code of the first failing check, in fixed order: init 8888, null arg 1000,
     * amount 1002, app id 1003. Then come 1004–1011 for APP_NAME, APP_ORDER_ID, APP_USER_ID,
     * APP_USER_NAME, NOTIFY_URI, OPEN_UID, PRODUCT_ID and PRODUCT_NAME, and finally login 1012; 0
     * means all passed. Example: AMOUNT "6" with an empty APP_ORDER_ID while logged out gives
     * 1005, and login is never checked.
     */
    private static int checkPayArgs(Context context, XPayArg arg) {
        if (sDalvoLinAnchor == null || BaseAnchorImpl.sAppContext == null) {
            return 8888;
        }
        if (arg == null) {
            return 1000;
        }
        if (!isValidAmount(arg.AMOUNT)) {
            return 1002;
        }
        if (TextUtils.isEmpty(getAppId(context))) {
            return 1003;
        }
        if (TextUtils.isEmpty(arg.APP_NAME)) {
            return 1004;
        }
        if (TextUtils.isEmpty(arg.APP_ORDER_ID)) {
            return 1005;
        }
        if (TextUtils.isEmpty(arg.APP_USER_ID)) {
            return 1006;
        }
        if (TextUtils.isEmpty(arg.APP_USER_NAME)) {
            return 1007;
        }
        if (TextUtils.isEmpty(arg.NOTIFY_URI)) {
            return 1008;
        }
        if (TextUtils.isEmpty(arg.OPEN_UID)) {
            return 1009;
        }
        if (TextUtils.isEmpty(arg.PRODUCT_ID)) {
            return 1010;
        }
        if (TextUtils.isEmpty(arg.PRODUCT_NAME)) {
            return 1011;
        }
        if (!BaseAnchorImpl.sIsLoginSuccess) {
            return 1012;
        }
        return 0;
    }

    /**
     * Passes only text that parses as a double above zero: "6.00" passes; "0", "-1", "abc" and ""
     * fail.
     */
    private static boolean isValidAmount(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return false;
        }
        try {
            return Double.parseDouble(amount) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Any exception from AppInfoUtils becomes "", which callers treat the same as an unset APP_ID.
     */
    private static String getAppId(Context context) {
        try {
            return AppInfoUtils.getAppId(context);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 是否成年（实名信息里的 is_adult，"1" 为成年）。
     */
    public static boolean isAdult() {
        // TextUtils.equals accepts null, so a missing stored value yields false; only the exact
        // text "1" counts as adult.
        return TextUtils.equals(PreferenceUtils.getAdult(BaseAnchorImpl.sAppContext), "1");
    }

    /**
     * 显示悬浮球：需已登录，且用户没有在用户中心隐藏悬浮球。
     */
    public static void showFloatWindow(Context context) {
        // All three are required: a context, the app-level float flag and a successful login.
        // After changAccount, this returns early until login succeeds again.
        if (context == null || !BaseAnchorImpl.isApplicationFloat || !BaseAnchorImpl.sIsLoginSuccess) {
            return;
        }
        FloatWindowManager.getInstance().show(context);
    }

    public static void hideFloatWindow(Context context) {
        // The context is unused; hide acts on the shared manager.
        FloatWindowManager.getInstance().hide();
    }

    /**
     * 上报角色数据（data_type 见 GameEventData）。
     */
    public static void gameEventData(GameEventData eventData) {
        // Uses the stored application context, which is null until init has run.
        AccountManager.getInstance().reportGameEvent(BaseAnchorImpl.sAppContext, eventData);
    }

    /**
     * 角色创建成功时上报。
     */
    public static void createRole(String roleId, String serverId, String roleName) {
        AccountManager.getInstance().reportCreateRole(BaseAnchorImpl.sAppContext, roleId, serverId, roleName);
    }

    /**
     * 角色进入游戏时上报。
     */
    public static void roleLogin(String roleId, String serverId, String roleName, String level, String job) {
        AccountManager.getInstance().reportRoleLogin(BaseAnchorImpl.sAppContext, roleId, serverId, roleName,
            level, job);
    }

    /**
     * 热启动/热结束上报，type 为 "hotStart" 或 "hotEnd"。
     */
    public static void hotActivation(Activity activity, String type) {
        // Passes the Activity itself, not the application context.
        AccountManager.getInstance().reportHotActivation(activity, type);
    }

    /**
     * 打开用户中心。
     */
    public static void userInfo(Activity activity) {
        activity.startActivity(new Intent(activity, UserCenterActivity.class));
    }

    /**
     * 后台查询当前账号绑定的手机号，查到时 isBindSuccess 为 true。
     */
    public static void getBindPhone(Activity activity, final XYBindPhoneCallback callback) {
        // The application context is captured so the pending request keeps no Activity reference.
        final Context context = activity.getApplicationContext();
        AccountManager.getAccountInfo(new ResultCallback<NetResponse>() {
            @Override
            public void onSuccess(NetWorkAction action, NetResponse response) {
                String phone = "";
                // Phone is read and stored only for code 0 with data. Any other response leaves
                // phone "", so the result reports false with the stored uid, and the stored phone
                // is left unchanged.
                if (response.getCode() == 0 && response.getData() != null) {
                    phone = JsonParser.getString(response.getData().toString(), "phone");
                    PreferenceUtils.setPhone(context, phone);
                }
                callback.onBindPhone(new BindPhoneResult(PreferenceUtils.getUid(context),
                    !TextUtils.isEmpty(phone), phone));
            }
        });
    }

    /**
     * 打开绑定手机页，绑定成功经 BaseAnchorImpl.bindPhoneCallback 返回。
     */
    public static void showBindPhone(Activity activity, XYBindPhoneCallback callback) {
        // Stored statically; the next call replaces it.
        BaseAnchorImpl.bindPhoneCallback = callback;
        Intent intent = new Intent(activity, AccountDetailActivity.class);
        intent.putExtra("account fragment type", 5);
        activity.startActivity(intent);
    }
}
