/*
 * Shows the pay history page in a WebView, at the URL that AccountManager supplies. onCreateView
 * inflates the layout, wires the back button to pop the back stack, then calls initViews.
 * initViews sets up the WebView, exposes this fragment to page scripts as "java2js", installs
 * WebViewClientXY and loads the page. The client shows a small translucent dialog with a spinning
 * image while a page loads and closes it when loading ends. Links on the pay log host stay in the
 * WebView, and all other links go to an outside app. onActivityResult passes a picked file back to
 * a waiting callback.
 */
package com.ralvinex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.draritia.event.Event;
import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.ResourceUtils;

public class PayHistoryFragment extends BaseFragment implements View.OnClickListener {
	WebView mWebView;
	/**
	 * Request code that onActivityResult compares against before it handles a result.
	 */
	int FILECHOOSER_RESULTCODE = 101;
	/**
	 * Callback waiting for a picked file; it is cleared after one delivery, so it receives at most
	 * one value.
	 */
	ValueCallback<Uri> mUploadMessage;
	/**
	 * WebViewClientXY's constructor creates ratateAnim and loadingImage, and onPageStarted reuses
	 * them.
	 */
	RotateAnimation ratateAnim;
	ImageView loadingImage;

	void initViews() {
		mWebView.getSettings().setJavaScriptEnabled(true);// 与js交互

		// 设置在WebView内部是否允许访问文件
		mWebView.getSettings().setAllowFileAccess(true);

		// 设置WebView是否使用其内置的变焦机制
		mWebView.getSettings().setBuiltInZoomControls(false);

		// 设置是否支持缩放
		mWebView.getSettings().setSupportZoom(true);

		// 设置Cookie
		CookieManager.getInstance().setAcceptCookie(true);

		// 设置布局算法
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 设置文本编码
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		// 支持自定义缓存模式。是否支持应用缓存。
		mWebView.getSettings().setAppCacheEnabled(true);
		// 设置缓存模式
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		// Page scripts reach this fragment under the name "java2js".
		mWebView.addJavascriptInterface(this, "java2js");
		// The client's constructor calls getActivity, so it must be built while the fragment is
		// attached, as it is from onCreateView.
		WebViewClientXY client = new WebViewClientXY(this);
		mWebView.setWebViewClient(client);
		String payHisUrl = AccountManager.getInstance().getPayLogUrl();
		// shouldOverrideUrlLoading compares every clicked link against the host of this same URL.
		mWebView.loadUrl(payHisUrl);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			// Nothing is waiting for a file, so the result is dropped.
			if (null == mUploadMessage) {
				return;
			}

			Uri result = null;
			// A cancelled pick or a missing intent delivers null, so the waiting callback still
			// learns that the chooser closed.
			if (intent != null && resultCode == Activity.RESULT_OK) {
				result = intent.getData();
			}

			mUploadMessage.onReceiveValue(result);
			// Cleared so a later result with the same request code does not call the callback a
			// second time.
			mUploadMessage = null;
		}
	}

	@Override
	public void onClick(View v) {
		// The id is resolved by name, so it must match the one wired in onCreateView.
		if (v.getId() == ResourceUtils.getIdentifier(getActivity(), "id", "mImageTitleBack")) {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View  view = inflater.inflate(ResourceUtils.getIdentifier(getActivity(), "layout", "xy_fragment_pay_history"), container, false);
		mWebView = view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "fragment_payhistory_webview"));
		view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "mImageTitleBack")).setOnClickListener(this);
		initViews();
		return view;
	}

	@Override
	public void onEvent(Event event) {
		event.params.get("bean");
	}

	@Override public void onSuccess(NetWorkAction eventKey, NetResponse rsp) {

	}

	/**
	 * Couples page loading to a progress dialog and keeps browsing inside the pay log host; it
	 * writes loadingImage and ratateAnim into the fragment.
	 */
	class WebViewClientXY extends WebViewClient {
		private final PayHistoryFragment fragment;
		private Dialog progressDialog;

		public WebViewClientXY(PayHistoryFragment fragment) {
			this.fragment = fragment;
			// The dialog's only content is the spinning image, over a translucent window with no
			// title.
			progressDialog = new Dialog(this.fragment.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
			fragment.loadingImage = new ImageView(this.fragment.getActivity());
			fragment.loadingImage.setImageDrawable(this.fragment.getActivity().getResources().getDrawable(ResourceUtils.getIdentifier(this.fragment.getActivity(), "drawable", "com_xy_xysdk_iv_bg")));
			fragment.loadingImage.setBackgroundDrawable(null);
			fragment.ratateAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			fragment.ratateAnim.setRepeatCount(RotateAnimation.INFINITE);// 动画会一直重复执行。
			fragment.ratateAnim.setDuration(1500);
			fragment.ratateAnim.setInterpolator(new LinearInterpolator());// 设置在动画变化过程中的动作，此处为采用线性均匀变化。
			fragment.loadingImage.startAnimation(fragment.ratateAnim);
			progressDialog.setContentView(fragment.loadingImage);
		}

		@Override public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// cancel closes the dialog; the next onPageStarted shows it again.
			progressDialog.cancel();
		}

		@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressDialog.show();
			// The animation is restarted each time the dialog is shown, so the image spins on
			// every page load.
			fragment.loadingImage.startAnimation(fragment.ratateAnim);
			// The window is resized after show, to 40 by 40; LayoutParams sizes are in pixels.
			WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
			params.width = 40;
			params.height = 40;
			progressDialog.getWindow().setAttributes(params);
		}

		@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Always returns true, so the WebView never loads a link by itself. Pay log links are
			// loaded explicitly, and any other link opens through ACTION_VIEW. If no app can open
			// it, the exception is printed and nothing opens.
			if (isPayLogPage(url)) {
				view.loadUrl(url);
			} else {
				try {
					fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		/**
		 * Only http or https links whose host matches the pay log URL's host, ignoring case, pass.
		 * The port and path are not compared. A mailto link fails the scheme check, and an https
		 * link to another host fails the host check.
		 */
		private boolean isPayLogPage(String url) {
			if (url == null) {
				return false;
			}
			Uri target = Uri.parse(url);
			String scheme = target.getScheme();
			if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
				return false;
			}
			String payLogUrl = AccountManager.getInstance().getPayLogUrl();
			if (payLogUrl == null) {
				return false;
			}
			String host = target.getHost();
			String payLogHost = Uri.parse(payLogUrl).getHost();
			// A URL with no host, or a missing pay log host, gives false.
			return host != null && host.equalsIgnoreCase(payLogHost);
		}
	}
}
