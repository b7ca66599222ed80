/*
 * Watches the payment WebView's navigations. A URL carrying a pay_result query value ends the
 * payment. http and https pages load in place, and other schemes go to the system. A missing
 * handler app or a load error counts as failure. Every outcome goes through finishPay, which
 * reports once and closes the activity.
 */
package com.dalvolin.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvolin.core.PayManager;
import com.dalvolin.utils.ToastUtils;

/**
 * 网页支付：http 页面在页面内打开；其他协议（如钱包应用）交给系统打开，没有可打开的应用时算支付失败；
 * 网页跳转到带 pay_result 参数的地址时，按其值（success/cancel/其他）把结果交给游戏并关闭页面。
 */
final class PayWebViewClient extends WebViewClient {
    final PayCenterActivity activity;

    /**
     * Makes the first result win. A result URL can be seen by both shouldOverrideUrlLoading and
     * onPageStarted, and errors after a result are ignored.
     */
    private boolean finished = false;

    PayWebViewClient(PayCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Checked first, so a result URL is never loaded.
        if (checkResult(url)) {
            return true;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            // Other schemes, such as a wallet app's own scheme, go to the system. The method
            // returns true either way, so the WebView never tries to load them itself.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShortToast(activity, "未安装支付所需的应用");
            finishPay(PayManager.PAY_FAIL);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Covers loads that do not pass through shouldOverrideUrlLoading, such as the page opened
        // by postUrl.
        checkResult(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        ToastUtils.showShortToast(activity, "支付页面加载失败");
        // A load error ends the whole payment as failed.
        finishPay(PayManager.PAY_FAIL);
    }

    private boolean checkResult(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // Opaque URIs like "mailto:x" have no query, and getQueryParameter throws on them, so they
        // count as no result.
        String payResult = uri.isHierarchical() ? uri.getQueryParameter("pay_result") : null;
        if (payResult == null) {
            return false;
        }
        // For example, ?pay_result=success gives 5000 and ?pay_result=cancel gives 5002. Any other
        // value, including an empty one from "pay_result=", gives 5001.
        if ("success".equals(payResult)) {
            finishPay(PayManager.PAY_SUCCESS);
        } else if ("cancel".equals(payResult)) {
            finishPay(PayManager.PAY_CANCEL);
        } else {
            finishPay(PayManager.PAY_FAIL);
        }
        return true;
    }

    private void finishPay(int status) {
        if (finished) {
            return;
        }
        finished = true;
        // Reports before finishing the activity.
        PayManager.getInstance().notifyPayResult(status);
        activity.finish();
    }
}
