/*
 * Runs on the thread that owns the handler and turns each worker message into a callback or a
 * toast, then dismisses the progress indicator. Message 1 is a POST body parsed into a
 * NetResponse, and message 2 is a raw GET body passed on as a String. Message 3 is an error text
 * shown as a toast. Message 4 is an SSL failure, forwarded to onSslFallback only when the callback
 * is a RetryableCallback.
 */
package com.ralvinex.net;

import android.os.Handler;
import android.os.Message;

import com.ralvinex.bean.NetResponse;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.Logger;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.ToastUtils;
import com.ralvinex.utils.YpfUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class ResponseHandler extends Handler {
    ResponseHandler(HttpRequester requester) {
        this.owner = requester;
    }

    final HttpRequester owner;

    @Override
    public final void handleMessage(Message message) {
        // process incoming messages here
        super.handleMessage(message);
        // Message 4 has no obj, so responseData is null there; that case does not use it.
        String responseData = (String) message.obj;
        switch (message.what) {
            case 1:
                Logger.d("xy", "data:" + responseData);
                NetResponse netResponse = new NetResponse();
                // ret, msg and data are each optional. A body that is not a JSON object leaves all
                // three unset, and the callback still receives the NetResponse.
                try {
                    JSONObject actionObj = new JSONObject(responseData);
                    if (actionObj.has("ret")) {
                        int ret = actionObj.getInt("ret");
                        netResponse.setRet(ret);
                    }
                    if (actionObj.has("msg")) {
                        String msg = actionObj.get("msg").toString();
                        netResponse.setMsg(msg);
                    }
                    if (actionObj.has("data")) {
                        netResponse.setData(actionObj.get("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                owner.callback.onSuccess(owner.requestInfo, netResponse);
                break;
            case 2:
                // GET results bypass NetResponse, so callbacks for GET actions receive a String.
                owner.callback.onSuccess(owner.requestInfo, responseData);
                break;
            case 3:
                // An empty error text falls back to the network-timeout message.
                ToastUtils.show(BaseAnchorImpl.sAppContext, StringUtils.isEmpty(message.obj
                    .toString()) ? "网络连接超时..." : message.obj.toString());
                break;
            case 4:
                if (owner.callback instanceof RetryableCallback) {
                    ((RetryableCallback) owner.callback).onSslFallback();
                }
                break;
        }
        // Runs after every message type, including errors and SSL retries.
        YpfUtils.dismissProgress();
    }
}
