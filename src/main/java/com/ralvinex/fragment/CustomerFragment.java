/*
 * Hosts a WebView that loads the service page URL from AccountManager as soon as the view is
 * built, with a spinning image shown over it while loading. initViews runs from onCreateView after
 * both views are found: it configures the WebView, starts the load, then starts the spinner.
 * dismissLoadingView hides the spinner again, but nothing in this class calls it. Network
 * callbacks are ignored here.
 */
package com.ralvinex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.ResourceUtils;

public class CustomerFragment extends BaseFragment {

    WebView mWebView;

    private ImageView mImageLoading;

    private RotateAnimation ratateAnim;

    /**
     * The null checks let this run before the spinner was ever started or before the views exist;
     * INVISIBLE keeps the image's layout space.
     */
    final void dismissLoadingView() {
        if (ratateAnim != null) {
            ratateAnim.cancel();
        }

        if (mImageLoading != null) {
            mImageLoading.setVisibility(View.INVISIBLE);
        }
    }

    private void showLoadingView() {
        mImageLoading.setImageDrawable(getActivity().getResources().getDrawable(
                ResourceUtils.getResourceId(getActivity(), "drawable", "com_xy_xysdk_iv_bg")));
        mImageLoading.setBackgroundDrawable(null);

        // Rotates about the image centre (0.5 of its own width and height), one full turn per 1500
        // ms, repeated forever with a linear interpolator, so it spins at a steady 240 degrees per
        // second.
        ratateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ratateAnim.setRepeatCount(Animation.INFINITE);
        ratateAnim.setDuration(1500);
        ratateAnim.setInterpolator(new LinearInterpolator());
        mImageLoading.startAnimation(ratateAnim);

        mImageLoading.setVisibility(View.VISIBLE);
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
        // Page scripts reach this fragment's exposed methods under the name java2js.
        mWebView.addJavascriptInterface(this, "java2js");
        // 设置Web视图
        mWebView.setWebViewClient(new CustomerWebViewClient(this));
        // Unlike ForumFragment, this loads the URL directly, with no network check or server round
        // trip.
        String url = AccountManager.getInstance().getServiceUrl();
        mWebView.loadUrl(url);
        showLoadingView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getResourceId(getActivity(), "layout", "xy_fragment_customer"), container, false);
        mWebView = (WebView) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_forum_webview"));
        mImageLoading = (ImageView) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "mImageLoading"));
        initViews();
        return v;
    }

    @Override
    public void onSuccess(NetWorkAction action, NetResponse response) {

    }

}
