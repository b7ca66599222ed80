/*
 * Starts the game's main activity and closes the launch screen; also holds the callback names sent
 * to the engine.
 */
package my.alvinex.common.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 启动游戏主界面并关闭启动页；以及发给引擎的回调名
 */
public final class ApkInstaller {

    /** 支付结果回调 {state} */
    public static final String PAY_CALLBACK = "OnPayResult";
    /** 绑定手机成功回调 */
    public static final String BIND_PHONE_CALLBACK = "OnBindPhoneResult";

    private ApkInstaller() {
    }

    /**
     * A non-activity context has no task of its own, so NEW_TASK is added; an activity context is
     * finished after the start so the launch screen leaves the back stack.
     */
    public static void startActivity(Context context, Class<?> activityClass) {
        final Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** 更新完成后交给主界面 */
    public static void install(Context context, Class<?> activityClass) {
        startActivity(context, activityClass);
    }
}
