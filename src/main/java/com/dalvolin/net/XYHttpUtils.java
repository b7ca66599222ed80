/*
 * Each instance serves one request. It holds the callback, the action, extra headers and a
 * main-looper handler. A post method starts a PayRequestTask thread, and the reply comes back
 * through XYResponseHandler, which reads this instance's fields. withProgress tells the handler
 * whether to close the loading dialog.
 */
package com.dalvolin.net;

import android.os.Handler;

import com.dalvolin.utils.StringUtils;
import com.dalvolin.utils.YpfUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付服务器的 http 请求：POST 表单到 url + action.urlSuffix，把回复原文交给回调（主线程）。
 */
public final class XYHttpUtils {
    NetCallback<String> callback = null;

    NetWorkAction requestInfo = null;

    /** 附加的请求头，如 Referer */
    final Map<String, String> headers = new HashMap<String, String>();

    /** 只有显示了加载框的请求在回复时关闭加载框 */
    boolean withProgress = false;

    /**
     * Created with each instance and bound to the main looper, so the callback always runs on the
     * UI thread.
     */
    Handler handler = new XYResponseHandler(this);

    public XYHttpUtils(NetCallback<String> callback, NetWorkAction requestInfo) {
        this.callback = callback;
        this.requestInfo = requestInfo;
    }

    public final XYHttpUtils addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** 表单正文 k1=v1&k2=v2（UTF-8 编码，null 值为空） */
    public static String formBody(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        // Order follows HashMap iteration, so parameter order is unspecified. For example, {a=1,
        // b="x y"} encodes to a=1&b=x+y, in either order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append("&");
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    private void postAsync(String url, Map<String, String> params) {
        // With an empty url or null params nothing is sent and no message is posted, so the
        // callback never runs.
        if (StringUtils.isEmpty(url) || params == null) {
            return;
        }
        // The full address is base plus suffix, for example the pay base URL followed by
        // /pay/config for EVENT_GET_PAY_CONFIG.
        Thread thread = new Thread(new PayRequestTask(this, url + requestInfo.urlSuffix, params));
        thread.start();
    }

    /**
     * POST请求，显示加载框
     */
    public final void postWithProgress(String url, Map<String, String> params) {
        // Set before the thread starts, so the handler sees it when the reply arrives.
        withProgress = true;
        YpfUtils.showProgress(requestInfo);
        postAsync(url, params);
    }

    /**
     * POST请求，不显示加载框
     */
    public final void postSilently(String url, Map<String, String> params) {
        postAsync(url, params);
    }
}
