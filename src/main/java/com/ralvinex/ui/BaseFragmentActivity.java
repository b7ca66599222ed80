/*
 * Base for the SDK's fragment activities. It keeps YpfUtils pointed at the activity in front and
 * its stack of live activities up to date. It also hides the float window on resume and forwards
 * pause and resume to SdkTtClient. onCreate records the new activity as the current top and pushes
 * it, and onDestroy pops it, so subclasses must call through to super in both. It also holds the
 * WebView settings the SDK's web pages share.
 */
package com.ralvinex.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralvinex.utils.YpfUtils;
import com.xy.xypay.utils.SdkTtClient;
import com.xy.xypay.utils.XYPaySDK;

public abstract class BaseFragmentActivity extends FragmentActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YpfUtils.currentTopActivity = this;
        // Pushed here and popped in onDestroy, so each created activity appears on the stack until
        // it is destroyed.
        YpfUtils.addToStack(this);
    }

    /**
     * The settings the SDK's web pages share: scripts and file access, zoom without controls,
     * cookies, a single column, utf-8 and the default cache.
     */
    static void setUpWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        CookieManager.getInstance().setAcceptCookie(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        YpfUtils.popFromStack(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SdkTtClient.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is hidden on every resume, so it stays away while any of these screens is in
        // front; AccountDetailActivity shows it again when it is destroyed.
        XYPaySDK.hideFloatWindow(this);
        SdkTtClient.onResume(this);
    }
}
