package com.ralvinex.fragment;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Lets the forum page pick images: the page's callback is kept on the fragment, which answers it
 * from onActivityResult.
 */
class ForumWebChromeClient extends WebChromeClient {

	final ForumFragment fragment;

	ForumWebChromeClient(ForumFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		fragment.uploadMessageAboveL = filePathCallback;
		fragment.openImageChooserActivity();
		// True: the chooser is handled here, and the kept callback always gets a value.
		return true;
	}

}
