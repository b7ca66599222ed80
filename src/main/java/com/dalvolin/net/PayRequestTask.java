/*
 * Runs on a new thread started by XYHttpUtils.postAsync. It encodes the params as a UTF-8 form
 * body, sends a POST with the owner's extra headers, and turns the outcome into a Message. what=1
 * carries the trimmed reply text and what=3 carries a reason. The Message goes to the owner's
 * handler, which runs on the main looper, so the network work stays off the main thread.
 */
package com.dalvolin.net;

import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 在后台线程发出 POST 表单请求（UTF-8），结果发回 XYHttpUtils 的 handler。
 */
final class PayRequestTask implements Runnable {
    final XYHttpUtils owner;

    private final String url;

    private final Map<String, String> params;

    PayRequestTask(XYHttpUtils owner, String url, Map<String, String> params) {
        this.owner = owner;
        this.url = url;
        this.params = params;
    }

    @Override
    public final void run() {
        Message message = new Message();
        try {
            String body = XYHttpUtils.formBody(params);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // 请求超时、读取超时
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Extra headers are set after Content-Type, so a header with the same name would
            // replace it.
            for (Map.Entry<String, String> header : owner.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int responseCode = conn.getResponseCode();
            Log.d("xy", "pay request url:" + url + " ,responseCode=" + responseCode);
            // Only 200 counts as success. Any other status, including other 2xx codes, becomes
            // what=3 with the code in the text.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                // Reads in 1 KB chunks until read returns -1, so the reply length does not need to
                // be known.
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    data.write(buffer, 0, n);
                }
                in.close();
                message.what = 1;
                // Leading and trailing whitespace is trimmed before the reply reaches the
                // callback.
                message.obj = new String(data.toByteArray(), "UTF-8").trim();
            } else {
                message.what = 3;
                message.obj = "http connet failed:" + responseCode;
            }
            conn.disconnect();
        } catch (IOException e) {
            message.what = 3;
            message.obj = "http connet failed IOException:" + e.getMessage();
        }
        // Called from the worker thread. The handler was built on the main looper, so the reply is
        // handled on the main thread.
        owner.handler.sendMessage(message);
    }
}
