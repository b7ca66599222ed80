package com.ralvinex.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvinex.dialog.DownloadDialog;
import com.ralvinex.utils.LoadingDialogFactory;
import com.ralvinex.utils.ResourceUtils;

/**
 * Web page opened from the user center (customer service, forum, more welfare). The "url" extra is
 * loaded; the title bar with back and close buttons is shown unless "hasTitle" is false.
 */
public class FloatWebActivity extends BaseFragmentActivity {

    /**
     * Request code of the file chooser started for the page.
     */
    private static final int FILE_CHOOSER_REQUEST = 102;

    /**
     * Message codes for FloatWebHandler: a toast asked for by the page, and the download box.
     */
    int showToastWhat = 1;
    int downloadBoxWhat = 2;
    /**
     * Text of the last toast the page asked for; read by FloatWebHandler.
     */
    String toastMessage;

    TextView titleText;
    ValueCallback<Uri[]> fileChooserCallback;
    private Dialog loadingDialog;
    private WebView webView;
    private Handler handler;

    /**
     * Shows the loading dialog, built once per activity.
     */
    static void showLoadingDialog(FloatWebActivity activity) {
        if (activity.isFinishing()) {
            return;
        }
        if (activity.loadingDialog == null) {
            activity.loadingDialog = LoadingDialogFactory.createLoadingDialog(activity, "");
        }
        if (!activity.loadingDialog.isShowing()) {
            activity.loadingDialog.show();
        }
    }

    /**
     * Opens the system picker; the result goes back to the page in onActivityResult.
     */
    static void openFileChooser(FloatWebActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_CHOOSER_REQUEST);
    }

    final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The download box asked for while not on Wi-Fi: the download dialog lets the user choose.
     */
    final void downloadDialogNotWifi() {
        new DownloadDialog(this).show();
    }

    /**
     * Called by the page: shows msg as a toast.
     */
    @JavascriptInterface
    public void toast(String msg) {
        toastMessage = msg;
        handler.sendEmptyMessage(showToastWhat);
    }

    /**
     * Called by the page: shows the download box.
     */
    @JavascriptInterface
    public void downloadBox() {
        handler.sendEmptyMessage(downloadBoxWhat);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST && fileChooserCallback != null) {
            // A cancelled pick still answers the page, with null.
            fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            fileChooserCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xy_activity_float_webview"));
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        handler = new FloatWebHandler(this);

        String url = getIntent().getStringExtra("url");
        boolean hasTitle = getIntent().getBooleanExtra("hasTitle", true);

        findViewById(ResourceUtils.getResId(this, "id", "webTitleLayout")).setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        titleText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "titleTV"));
        findViewById(ResourceUtils.getResId(this, "id", "iv_back")).setOnClickListener(new FloatWebBackClickListener(this, url));
        findViewById(ResourceUtils.getResId(this, "id", "closeButton")).setOnClickListener(new FloatWebCloseClickListener(this));

        webView = new WebView(this);
        ((FrameLayout) findViewById(ResourceUtils.getResId(this, "id", "web_layout"))).addView(webView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setUpWebView(webView);
        // The page reaches toast and downloadBox under "java2js", as on the other SDK pages.
        webView.addJavascriptInterface(this, "java2js");
        webView.setWebViewClient(new FloatWebViewClient(this));
        webView.setWebChromeClient(new FloatWebChromeClient(this));
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        dismissLoadingDialog();
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            ((FrameLayout) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
