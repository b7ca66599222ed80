/*
 * Wraps an Android Toast built from the application context, so the toast holds no Activity. show
 * then swallows any RuntimeException thrown while displaying it.
 */
package com.xy.xypay.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * 功能描述：安全的Toast包装，显示失败（如窗口已失效）时不让应用崩溃。
 */
public final class ToastCompat {

    private final Toast toast;

    private ToastCompat(Toast toast) {
        this.toast = toast;
    }

    public static ToastCompat makeTextCompat(Context context, CharSequence text, int duration) {
        return new ToastCompat(Toast.makeText(context.getApplicationContext(), text, duration));
    }

    public void show() {
        try {
            // Any RuntimeException stops here, so a failed toast is simply not shown.
            toast.show();
        } catch (RuntimeException e) {
            // 窗口令牌失效等情况下忽略这次提示
        }
    }
}
