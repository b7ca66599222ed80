/*
 * Sends a form-encoded POST on a worker thread with Apache DefaultHttpClient and posts the outcome
 * to the owning HttpRequester's handler. A 200 response with a body becomes message 1 carrying the
 * trimmed text, which ResponseHandler parses into a NetResponse. Any other status, or an encoding,
 * state or I/O exception, becomes message 3 with a description. An SSLPeerUnverifiedException
 * becomes message 4, which lets a RetryableCallback retry. The logged parameters mask the value of
 * any key containing "password".
 */
package com.ralvinex.net;

import android.os.Message;

import com.ralvinex.utils.Logger;
import com.ralvinex.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

final class PostRequestTask implements Runnable {
    PostRequestTask(HttpRequester requester, String url, Map params) {
        this.owner = requester;
        this.url = url;
        this.params = params;
    }

    final HttpRequester owner;

    private final String url;

    /**
     * Keys and values must be Strings, since they are cast both when the form is built and when
     * the log line is built.
     */
    private final Map params;

    @Override
    public final void run() {
        try {
            // An empty url or null params returns without sending any message. The callback then
            // never fires, and progress shown by postWithProgress is not dismissed for this
            // request.
            if (StringUtils.isEmpty(url) || params == null) {
                return;
            }
            Iterator iterator = params.entrySet().iterator();
            // The form pairs follow the map's iteration order.
            List list = new ArrayList();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                list.add(new BasicNameValuePair((String) entry.getKey(),
                    (String) entry.getValue()));
            }
            // A new client is created for every request. Connect and socket timeouts are 20000 ms
            // each.
            DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
            // 请求超时
            defaulthttpclient.getParams().setParameter(
                "http.connection.timeout", 20000);
            // 读取超时
            defaulthttpclient.getParams().setParameter("http.socket.timeout",
                20000);
            // The target is url plus requestInfo.urlSuffix. The parameters travel in the body, not
            // in the URL.
            HttpPost httpPost = new HttpPost(
                new StringBuilder(String
                    .valueOf(url))
                    .append(
                        owner.requestInfo.urlSuffix)
                    .toString());
            // With an empty map the POST is sent without a body.
            if (!list.isEmpty()) {
                UrlEncodedFormEntity urlencodedformentity = new UrlEncodedFormEntity(
                    list, "UTF-8");
                httpPost.setEntity(urlencodedformentity);
            }
            HttpResponse httpresponse = defaulthttpclient

                .execute(httpPost);
            // This string is built only for the log line below and is not sent.
            StringBuilder tempParams = new StringBuilder();
            for (String key : (Set<String>) params.keySet())
            {
                // The separator is added once the buffer holds more than one character. After a
                // pair such as "k=v" (3 characters), every later pair is joined with &.
                if (tempParams.length() > 1)
                    tempParams.append("&");
                tempParams.append(key);
                tempParams.append("=");
                // Keys containing "password" are masked, so {user=a, password=x} logs as
                // user=a&password=***.
                tempParams.append(key.contains("password") ? "***" : (String) params.get(key));
            }

            Logger.e("xy", "request url:" + httpPost.getURI() + "?" + tempParams.toString());
            // Only status 200 counts as success. A 200 response with a null entity sends no
            // message at all.
            if (httpresponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpentity = httpresponse.getEntity();
                if (httpentity != null) {
                    InputStream inputstream = httpentity
                        .getContent();
                    BufferedReader bufferedreader = new BufferedReader(
                        new InputStreamReader(inputstream,
                            "UTF-8"));
                    StringBuilder stringbuilder = new StringBuilder();
                    // readLine drops line breaks, so a multi-line body is joined into one line
                    // before trimming.
                    do {
                        String s = bufferedreader.readLine();
                        if (s == null)
                            break;
                        stringbuilder.append(s);
                    } while (true);
                    bufferedreader.close();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = stringbuilder.toString().trim();
                    owner.handler.sendMessage(message);
                }
            } else {
                // Logs the failing status, which is then sent as message 3 for the toast.
                Logger.e("xy", "code:"
                    + httpresponse.getStatusLine().getStatusCode() + "," + httpresponse);
                Message message = new Message();
                message.what = 3;
                message.obj = (new StringBuilder(
                    "http connet failed:"))
                    .append(
                        httpresponse.getStatusLine()
                            .getStatusCode())
                    .toString();
                owner.handler.sendMessage(message);
            }
            defaulthttpclient.getConnectionManager().shutdown();
        } catch (UnsupportedEncodingException unsupportedencodingexception) {
            Message message = new Message();
            message.what = 3;
            message.obj = (new StringBuilder(
                "http connet failed UnsupportedEncodingException:"))
                .append(
                    unsupportedencodingexception
                        .getMessage())
                .toString();
            owner.handler.sendMessage(message);
        } catch (IllegalStateException illegalstateexception) {
            Message message = new Message();
            message.what = 3;
            message.obj = (new StringBuilder(
                "http connet failed IllegalStateException:"))
                .append(illegalstateexception
                    .getMessage())
                .toString();
            owner.handler.sendMessage(message);
        } catch (SSLPeerUnverifiedException sslpeerunverifiedexception) {
            Message message = new Message();
            message.what = 4;
            owner.handler.sendMessage(message);
        } catch (IOException ioexception) {
            Message message = new Message();
            message.what = 3;
            message.obj = (new StringBuilder(
                "http connet failed IOException:"))
                .append(ioexception.getMessage())
                .toString();
            owner.handler.sendMessage(message);
        }
    }
}
