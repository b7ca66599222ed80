/*
 * Links WebView page events to GameCenterFragment: records each starting URL for JSInterface and
 * hides the spinner when a page finishes.
 */
package com.ralvinex.fragment;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewClientXY extends WebViewClient
{
	final GameCenterFragment fragment;
	WebViewClientXY(GameCenterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		fragment.dismissLoadingView();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		// Set before super so bridge calls made while the new page loads are checked against it.
		fragment.mPageUrl = url;
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		try
		{
			return super.shouldOverrideUrlLoading(view, url);
		}
		catch (Exception e) 
		{
			// If default handling throws, returning true stops the WebView from loading that URL.
			return true;
		}
	}
}
