/*
 * Hosts a forum WebView whose URL is fetched from the server. initViews configures the WebView; if
 * a network is available, it asks AccountManager for the URL with this fragment as callback and
 * starts a spinner, and onSuccess then loads the returned url field. ForumWebViewClient hides the
 * spinner when a page finishes. An image chooser started with request code 101 returns its pick
 * through onActivityResult, which hands it to whichever pending WebView callback is set and then
 * clears it. The back button walks WebView history before closing the activity.
 */
package com.ralvinex.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.draritia.event.Event;
import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.JsonParser;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

public class ForumFragment extends BaseFragment implements View.OnClickListener {
	private WebView mWebView;

	private ImageView mImageLoading;

	private RotateAnimation ratateAnim;

	/**
	 * Pending WebView file callbacks, in single-Uri and Uri-array forms; each is delivered at most
	 * once and then nulled.
	 */
	ValueCallback<Uri> mUploadMessage;
	ValueCallback<Uri[]> uploadMessageAboveL;
	private int FILECHOOSER_RESULTCODE = 101;

	final void dismissLoadingView() {
		if (ratateAnim != null) {
			ratateAnim.cancel();
		}

		if (mImageLoading != null) {
			mImageLoading.setVisibility(View.INVISIBLE);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		// Anything but a chooser result, or a result with no pending array callback, is left
		// alone.
		if (requestCode != FILECHOOSER_RESULTCODE || uploadMessageAboveL == null) {
			return;
		}
		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK) {
			if (intent != null) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				// A multi-item ClipData fills one Uri per item, but a non-null data string then
				// replaces the array with a single Uri. For instance, three clip items plus a data
				// string yield a one-element array.
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				if (dataString != null) {
					results = new Uri[] { Uri.parse(dataString) };
				}
			}
		}
		if (results != null) {
			uploadMessageAboveL.onReceiveValue(results);
		} else {
			// A cancel, a missing intent or no Uri at all delivers null, which tells the WebView
			// the pick was cancelled.
			uploadMessageAboveL.onReceiveValue(null);
		}
		uploadMessageAboveL = null;
	}

	final void openImageChooserActivity() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		// Lets the user pick one openable image; the reply arrives in onActivityResult with the
		// same request code.
		startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);
	}

	private void showLoadingView() {
		mImageLoading.setImageDrawable(getActivity().getResources().getDrawable(
				ResourceUtils.getResourceId(getActivity(), "drawable", "com_xy_xysdk_iv_bg")));
		mImageLoading.setBackgroundDrawable(null);

		ratateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ratateAnim.setRepeatCount(Animation.INFINITE);
		ratateAnim.setDuration(1500);
		ratateAnim.setInterpolator(new LinearInterpolator());
		mImageLoading.startAnimation(ratateAnim);

		mImageLoading.setVisibility(View.VISIBLE);
	}

	public void backWebview() {
		// With no WebView or no history left, back closes the whole host activity instead.
		if (mWebView == null || !mWebView.canGoBack()) {
			getActivity().finish();
		} else {
			mWebView.goBack();
		}
	}

	void initViews() {
		// 启用javascript
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		mWebView.addJavascriptInterface(this, "java2js");
		// 设置Web视图
		mWebView.setWebViewClient(new ForumWebViewClient(this));
		mWebView.setWebChromeClient(new ForumWebChromeClient(this));
		// When offline, only a toast is shown: the URL is never requested and the spinner never
		// starts, so the page stays blank until the fragment is rebuilt.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			ToastUtils.showToast(getActivity(), "请先连接网络");
		} else {
			AccountManager.getInstance().getForumUrl(this);
			showLoadingView();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			// When the array callback is pending, it takes precedence and the single-Uri result
			// computed here is not delivered.
			if (mUploadMessage == null && uploadMessageAboveL == null)
				return;
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
			if (uploadMessageAboveL != null) {
				onActivityResultAboveL(requestCode, resultCode, intent);
				return;
			}
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtils.getResourceId(getActivity(), "id", "fragment_forum_back_btn")) {
			backWebview();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(ResourceUtils.getResourceId(getActivity(), "layout", "xy_fragment_forum"), container, false);
		mWebView = (WebView) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_forum_webview"));
		mImageLoading = (ImageView) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "mImageLoading"));
		v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_forum_back_btn")).setOnClickListener(this);
		initViews();
		return v;
	}

	@Override
	public void onSuccess(NetWorkAction action, NetResponse response) {
		// Any action is accepted; only a code-0 response with data has its url field loaded.
		if (response != null && response.getCode() == 0 && response.getData() != null) {
			String url = JsonParser.getString(response.getData().toString(), "url");
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onEvent(Event event) {
	}

}
