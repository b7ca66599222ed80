package com.ralvinex.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hides the customer page's loading spinner once the page has loaded.
 */
class CustomerWebViewClient extends WebViewClient {

	final CustomerFragment fragment;

	CustomerWebViewClient(CustomerFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		fragment.dismissLoadingView();
	}

}
