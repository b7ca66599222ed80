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

/**
 * Game centre page in a WebView.
 */
public class GameActivity extends BaseFragmentActivity {
    /**
     * The spinner and its animation are built by GameWebViewClient and restarted on each page
     * start.
     */
    ImageView loadingView;
    RotateAnimation rotateAnimation;
    /**
     * GameWebViewClient takes this dialog's window attributes to size its own loading dialog.
     */
    Dialog loadingDialog;

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xy_activity_game"));
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        loadingDialog = LoadingDialogFactory.createLoadingDialog(this, "");
        webView = (WebView) findViewById(ResourceUtils.getResId(this, "id", "xy_activity_game_webview"));

        setUpWebView(webView);
        webView.setWebViewClient(new GameWebViewClient(this));
        webView.loadUrl(AccountManager.getInstance().getGamesUrl());
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
