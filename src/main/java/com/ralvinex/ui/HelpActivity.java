package com.ralvinex.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ralvinex.account.AccountManager;
import com.ralvinex.utils.LoadingDialogFactory;
import com.ralvinex.utils.ResourceUtils;
import com.xy.xypay.utils.XYPaySDK;

/**
 * Help page: the customer service page in a WebView, with a close button.
 */
public class HelpActivity extends BaseFragmentActivity {
    /**
     * The spinner and its animation are built by HelpWebViewClient and restarted on each page
     * start.
     */
    ImageView loadingView;
    RotateAnimation loadingAnim;
    /**
     * HelpWebViewClient takes this dialog's window attributes to size its own loading dialog.
     */
    Dialog loadingDialog;

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xy_activity_help"));
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        loadingDialog = LoadingDialogFactory.createLoadingDialog(this, "");
        webView = (WebView) findViewById(ResourceUtils.getResId(this, "id", "xy_activity_help_webview"));
        findViewById(ResourceUtils.getResId(this, "id", "xy_activity_help_back_btn")).setOnClickListener(
                new HelpCloseClickListener(this));

        setUpWebView(webView);
        webView.setWebViewClient(new HelpWebViewClient(this));
        webView.loadUrl(AccountManager.getInstance().getServiceUrl());
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        XYPaySDK.showFloatWindow(this);
    }
}
