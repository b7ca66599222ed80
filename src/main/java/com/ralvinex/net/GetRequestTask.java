/*
 * Runs one GET request on a worker thread and reports back through the owning HttpRequester's
 * handler. A 200 response body is sent as message 2 with the raw text. Any other status, or a
 * caught exception, is sent as message 3 with a description, which ResponseHandler shows as a
 * toast. The URL is the StringBuffer built by HttpRequester.getAsync, already holding the suffix
 * and query pairs.
 */
package com.ralvinex.net;

import android.os.Message;

import com.ralvinex.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

final class GetRequestTask implements Runnable {
    GetRequestTask(HttpRequester requester, StringBuffer stringBuffer) {
        this.owner = requester;
        this.url = stringBuffer;
    }

    final HttpRequester owner;

    private final StringBuffer url;

    @Override
    public final void run() {
        try {
            URL url = new URL(this.url.toString());
            Logger.d("get url:" + this.url.toString());
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestMethod("GET"); //GET方式提交
            // Connect and read limits are 20000 ms each, so a stalled server fails after about 20
            // seconds per phase with an IOException.
            urlConn.setConnectTimeout(20000);//设置连接超时
            urlConn.setReadTimeout(20000);
            urlConn.setDoOutput(false);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream(); //内存流
            // getResponseCode performs the request. A network failure here is reported through the
            // IOException catch below.
            int responseCode = urlConn.getResponseCode();
            Logger.d("url:" + this.url.toString() + " ,responseCode=" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                InputStream instreams = urlConn.getInputStream();  //获得该连接的输入流
                int i = -1;
                // Copies the body one byte at a time; the whole response is buffered in memory
                // before it is dispatched.
                while ((i = instreams.read()) != -1) {
                    outStream.write(i);
                }
                instreams.close();
                outStream.flush();
                byte[] data = outStream.toByteArray();
                // No charset is given, so the bytes are decoded with the platform default charset.
                String result = new String(data, 0, data.length);
                Message message = new Message();
                message.what = 2;
                message.obj = result;
                // The handler runs the callback on the thread whose Looper it was created with,
                // not on this worker.
                owner.handler.sendMessage(message);
            }
            else
            {
                Message message = new Message();
                message.what = 3;
                message.obj = "http connet failed:" + responseCode;
                owner.handler.sendMessage(message);
            }
            urlConn.disconnect();
        } catch (UnsupportedEncodingException e) {
            Message message = new Message();
            message.what = 3;
            message.obj = "http connet failed UnsupportedEncodingException:" + e.getMessage();
            owner.handler.sendMessage(message);
        } catch (IllegalStateException e) {
            Message message = new Message();
            message.what = 3;
            message.obj = "http connet failed IllegalStateException:" + e.getMessage();
            owner.handler.sendMessage(message);
        } catch (IOException e) {
            Message message = new Message();
            message.what = 3;
            message.obj = "http connet failed IOException:" + e.getMessage();
            owner.handler.sendMessage(message);
        }
    }
}
