/*
 * Hosts a WebView that loads the games URL from AccountManager and shows a spinning image until
 * the first page finishes. initUI configures the WebView, registers JSInterface under the name
 * "JS" and installs WebViewClientXY. That client writes each starting page URL into mPageUrl and
 * calls dismissLoadingView when a page finishes. JSInterface reads mPageUrl to decide whether the
 * page may start downloads.
 */
package com.ralvinex.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.ResourceUtils;

public class GameCenterFragment
  extends BaseFragment
{
  private ImageView mImageLoading;
  private RotateAnimation ratateAnim;
  private WebView mWebView;
  /**
   * Written by WebViewClientXY on the UI thread and read by JSInterface methods, which JavaScript
   * calls on a WebView background thread; volatile makes the latest URL visible to that reader.
   */
  volatile String mPageUrl;
  ValueCallback<Uri> mUploadMessage;
  int FILECHOOSER_RESULTCODE = 101;
  
  /**
   * Package-private so WebViewClientXY can call it on page finish; cancelling first stops the
   * infinitely repeating rotation before the image is hidden.
   */
  final void dismissLoadingView()
  {
    if (this.ratateAnim != null) {
      this.ratateAnim.cancel();
    }
    if (this.mImageLoading != null) {
      this.mImageLoading.setVisibility(View.INVISIBLE);
    }
  }
  
  private void initUI()
  {
    WebSettings settings = this.mWebView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setAllowFileAccess(true);
    settings.setBuiltInZoomControls(false);
    settings.setSupportZoom(true);
    CookieManager.getInstance().setAcceptCookie(true);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    settings.setDefaultTextEncodingName("utf-8");
    settings.setAppCacheEnabled(true);
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);

    // Registered before loadUrl so the first page can already call the "JS" bridge methods.
    this.mWebView.addJavascriptInterface(new JSInterface(this), "JS");
    this.mWebView.setWebViewClient(new WebViewClientXY(this));
    this.mWebView.loadUrl(AccountManager.getInstance().getGamesUrl());
    // loadUrl is asynchronous, so the spinner starts here and stays until onPageFinished dismisses
    // it.
    showLoadingView();
  }
  
  private void showLoadingView()
  {
    this.mImageLoading.setImageDrawable(getActivity().getResources().getDrawable(ResourceUtils.getResourceId(getActivity(), "drawable", "com_xy_xysdk_iv_bg")));
    this.mImageLoading.setBackgroundDrawable(null);
    // Pivots at the image centre (0.5 of its own width and height); with the settings below it
    // makes one full turn every 1500 ms at constant speed, forever, until cancelled.
    this.ratateAnim = new RotateAnimation(0.0F, 360.0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
    this.ratateAnim.setRepeatCount(RotateAnimation.INFINITE);
    this.ratateAnim.setDuration(1500L);
    this.ratateAnim.setInterpolator(new LinearInterpolator());
    this.mImageLoading.startAnimation(this.ratateAnim);
    this.mImageLoading.setVisibility(View.VISIBLE);
  }
  
  @Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View mContentView = inflater.inflate(ResourceUtils.getResourceId(getActivity(), "layout", "xy_activity_game"),container, false);
    this.mWebView = ((WebView)mContentView.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "xy_activity_game_webview")));
    this.mImageLoading = (ImageView)mContentView.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "mImageLoading"));
    initUI();
    return mContentView;
  }

  
  /**
   * Left empty: nothing here issues a network request with this fragment as the callback.
   */
  @Override
public void onSuccess(NetWorkAction action, NetResponse ret) {}
  
  @Override
public void onDestroy()
  {
    super.onDestroy();
  }
}
