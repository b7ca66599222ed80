/*
 * Receives PayRequestTask's Message on the main looper. It first closes the loading dialog if the
 * request showed one. It then gives the raw reply text to the callback for what=1, or toasts the
 * reason for what=3. Any other code is ignored, and failures never reach the callback.
 */
package com.dalvolin.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvolin.utils.DalvoLinAnchor;
import com.dalvolin.utils.StringUtils;
import com.dalvolin.utils.ToastUtils;
import com.dalvolin.utils.YpfUtils;

/**
 * 在主线程把请求结果交给回调：what=1 成功（obj 为回复原文），what=3 失败（obj 为原因，只提示）。
 */
final class XYResponseHandler extends Handler {
    final XYHttpUtils owner;

    XYResponseHandler(XYHttpUtils owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (owner.withProgress) {
            YpfUtils.dismissProgress();
        }
        String responseData = (String) message.obj;
        switch (message.what) {
            case 1:
                if (owner.callback != null) {
                    owner.callback.onSuccess(owner.requestInfo, responseData);
                }
                break;
            case 3:
                ToastUtils.showShortToast(DalvoLinAnchor.sAppContext,
                    StringUtils.isEmpty(responseData) ? "网络连接超时..." : responseData);
                break;
        }
    }
}
