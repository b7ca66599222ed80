/*
 * Starts an HTTP request on a new thread and routes its outcome to a ResultCallback through a
 * ResponseHandler. GET builds the URL from the base, the action's urlSuffix and the parameters
 * joined with &, and always shows progress. POST sends form parameters and shows progress only
 * through postWithProgress. ResponseHandler dismisses progress after handling any message. The
 * worker tasks read the package-private callback, requestInfo and handler fields directly.
 */
package com.ralvinex.net;

import android.os.Handler;

import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.YpfUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Actual implement of http request.
 */
public final class HttpRequester<P, T> {
    /**
     * Read by ResponseHandler on the handler's thread.
     */
    ResultCallback<T> callback = null;

    public HttpRequester(ResultCallback<T> callback, NetWorkAction requestInfo) {
        this.requestInfo = requestInfo;
        this.callback = callback;
    }

    /**
     * Built during construction with the default Handler constructor, so the requester must be
     * created on a thread that has a Looper. Results are delivered on that thread.
     */
    Handler handler = new ResponseHandler(this);

    /**
     * POST请求
     */
    private void postAsync(String url, Map<String, String> params) {
        Thread thread = new Thread(new PostRequestTask(this, url, params));
        thread.start();
    }

    /**
     * GET请求
     *
     * @param url    请求地址
     * @param params 请求参数
     */
    public final void getAsync(String url, HashMap<String, String> params) {
        // An empty url returns before progress is shown or a thread starts, so the callback never
        // fires.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(url);
        sb.append(requestInfo.urlSuffix);
        if (params.size() != 0) {
            String key, value;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append("&");
                key = entry.getKey();
                value = entry.getValue();
                sb.append(key + "=" + value);
            }
            sb.append("&");
            if (sb.lastIndexOf("&") == sb.length() - 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        // Shown only after the URL is built. ResponseHandler dismisses it when a message arrives.
        YpfUtils.showProgress(requestInfo);

        Thread thread = new Thread(new GetRequestTask(this, sb));
        thread.start();
    }

    /**
     * Describes the request. Its urlSuffix is appended to every URL, and it is passed back to the
     * callback with the result.
     */
    NetWorkAction requestInfo = null;

    /**
     * POST请求
     *
     * @param url    请求地址
     * @param params 请求参数
     */
    public final void postWithProgress(String url, Map<String, String> params) {
        YpfUtils.showProgress(requestInfo);
        postAsync(url, params);
    }

    /**
     * POST请求
     *
     * @param url    请求地址
     * @param params 请求参数
     */
    public final void postSilently(String url, Map<String, String> params) {
        // No progress is shown, yet ResponseHandler still calls dismissProgress when the result
        // arrives.
        postAsync(url, params);
    }
}
