/*
 * Shows, full screen and in portrait, a web page whose URL arrives in the "url" intent extra.
 * launch builds that intent. onCreate shows a loading dialog, sets up the WebView with JavaScript,
 * file access, cookies and caching, and exposes this activity to page script as "java2js". It then
 * attaches the client helpers, dismisses the dialog and loads the URL.
 */
package com.ralvinex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinex.utils.LoadingDialogFactory;
import com.ralvinex.utils.ResourceUtils;

public class ProtocolActivity extends BaseFragmentActivity {
	/**
	 * Created and shown once in onCreate while it is still null.
	 */
	protected Dialog loadingDialog;
	 RotateAnimation loadingAnim ;

	private WebView mWebView;
    
    private Button mLeftBtn;
  
    ImageView loadingView;
    TextView titleText;
    private int requestCode = 101;
    /**
     * The only way shown to pass the URL: it puts it in the "url" extra that onCreate reads.
     */
    public static void launch(Context ac, String url) {
        Intent intent = new Intent(ac, ProtocolActivity.class);
        intent.putExtra("url", url);
        ac.startActivity(intent);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtils.getIdentifier(this,  "layout", "xy_activity_protocol"));

		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		String url = getIntent().getStringExtra("url");

        if (loadingDialog == null) {
			loadingDialog = LoadingDialogFactory
					.createLoadingDialog(ProtocolActivity.this, "");
			loadingDialog.show();
		}
        
        mWebView = (WebView) findViewById(ResourceUtils.getIdentifier(this,  "id", "xy_activity_help_webview"));

        mLeftBtn = (Button) findViewById(ResourceUtils.getIdentifier(this,  "id", "xy_activity_help_back_btn"));
		titleText = (TextView) findViewById(ResourceUtils.getIdentifier(this,  "id", "titleTV"));
       
        // The back button closes the screen through a listener that holds this activity.
        mLeftBtn.setOnClickListener(new ProtocolCloseClickListener(ProtocolActivity.this));
        
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setSupportZoom(true);
        CookieManager.getInstance().setAcceptCookie(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setAppCacheEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Page script can reach this activity through the global object "java2js".
        mWebView.addJavascriptInterface(ProtocolActivity.this, "java2js");
		mWebView.setWebViewClient(new ProtocolWebViewClient(this));
        mWebView.setWebChromeClient(new ProtocolChromeClient(this));

		// The dialog is dismissed before loadUrl, so it covers only the setup and not the page
		// load itself.
		if(loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
        // The URL is null if the activity was started without the "url" extra.
        mWebView.loadUrl(url);
		
    }

	
}
