/*
 * Ties ForumFragment's loading spinner to page loads, hiding it once a page finishes, and keeps
 * URL loading at the default behaviour.
 */
package com.ralvinex.fragment;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ForumWebViewClient extends WebViewClient {

	final ForumFragment fragment;

	ForumWebViewClient(ForumFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		fragment.dismissLoadingView();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// If the default handling throws, returning true stops the WebView from loading that URL
		// itself.
		try {
			return super.shouldOverrideUrlLoading(view, url);
		} catch (Exception e) {
			return true;
		}
	}

}
