/*
 * Shows a fixed-size loading panel with a spinning image while a saved login is checked. On setup
 * it clears the stored role id and sid and reports an upgrade. After a short delay it asks
 * AccountManager to check the login, with this holder as the callback. A reply with code 0 loads
 * the resource id, and any other code posts a VIEW_LOGIN event. Pressing the change-account button
 * cancels a check that is still pending and posts VIEW_LOGIN at once.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.draritia.event.Event;
import com.draritia.event.EventBus;
import com.draritia.event.EventEnum;
import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.Logger;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ScreenUtils;
import com.ralvinex.utils.ToastUtils;

public class XYLoginLoadingHolder extends XYLayoutHolder implements View.OnClickListener {
    /**
     * Delay in milliseconds between building the UI and starting the login check.
     */
    private static final int SLEEP_TIME = 500;
    
    /**
     * Uses the looper of the thread that constructs the holder, so the login check runs on that
     * thread.
     */
    private Handler mHandler = new Handler();
     
    private ImageView mImgLoading;
    private RotateAnimation mRotateAnim;
    private Button mBtnChangeAccount;

    public XYLoginLoadingHolder(Context context) {
        super(context);
    }

    @Override
    public void fillViewHolder(ViewGroup parentView) {
        this.mParentView = parentView;
        // Inflated without a parent, so the size comes from the 278 by 98 dp params given to
        // addView below.
        mMyView = mInflater.inflate(ResourceUtils.getIdentifier(getContext(),"layout", "xy_holder_login_loading"), null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtils.dp2px(getContext(), 278), ScreenUtils.dp2px(getContext(), 98));
        mParentView.addView(mMyView, params);
        
        initUI();
    }

    @Override
    public void updataViewHolder(Message msg) {
    }

    @Override
    protected void initUI() {
        // Stored role id and sid are blanked before every check, so nothing from an earlier
        // session stays set while it runs.
        PreferenceUtils.setRole_id(BaseAnchorImpl.sAppContext, "");
        PreferenceUtils.setSid(BaseAnchorImpl.sAppContext, "");
        AccountManager.getInstance().reportUpgrade();

        if (PreferenceUtils.isUseBetaPlugin(getContext())) {
            if (Logger.isDebug()) {
                ToastUtils.showDebugToast(getContext(), "已进入调试模式，日志已开启");
            } else {
                ToastUtils.showDebugToast(getContext(), "已进入调试模式，日志未开启");
            }
        }
        
        mImgLoading = (ImageView) mMyView.findViewById(ResourceUtils.getIdentifier(getContext(),"id", "loginloading_holder_loading_iv"));
        
        mBtnChangeAccount = (Button) mMyView.findViewById(ResourceUtils.getIdentifier(getContext(),"id", "loginloading_holder_change_account_btn"));
        mBtnChangeAccount.setOnClickListener(this);
        
        // Turns a full circle around the image's own centre every 1500 ms, without end and at
        // constant speed.
        mRotateAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnim.setRepeatCount(RotateAnimation.INFINITE);
        mRotateAnim.setDuration(1500);
        mRotateAnim.setInterpolator(new LinearInterpolator());
        mImgLoading.startAnimation(mRotateAnim);

        // This is the only place the check is scheduled, so if it gives up for lack of network it
        // is not retried here.
        mHandler.postDelayed(mCheckLoginRunnable, SLEEP_TIME);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.getIdentifier(getContext(),"id", "loginloading_holder_change_account_btn")) {
            // Removing the callback stops the check only if it has not started yet, because a
            // check already sent can still reach onSuccess.
            AccountManager.skipLoginResult = true;
            mHandler.removeCallbacks(mCheckLoginRunnable);
            Event event = Event.CreateEvent(EventEnum.VIEW_LOGIN);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onSuccess(NetWorkAction action, NetResponse response) {
        // Other actions are ignored.
        if (action == NetWorkAction.EVENT_CHECK_LOGIN) {
            if (response.getCode() == 0) {
                AccountManager.getInstance().loadResourceId(getContext());
            } else {
                Event event = Event.CreateEvent(EventEnum.VIEW_LOGIN);
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    public void removeViewHolder() {
        super.removeViewHolder();
        // The spinner runs forever, so it is stopped here when the panel is removed.
        mImgLoading.clearAnimation();
        mRotateAnim.cancel();
    }
    
    // Checks the saved login once a network connection is available
    private Runnable mCheckLoginRunnable = new Runnable() {
        
        @Override
        public void run() {
            // Without a connection it shows a toast and stops, with no later retry.
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                ToastUtils.showToast(getContext(), "请先连接网络");
                return;
            }
            AccountManager.getInstance().checkLogin(XYLoginLoadingHolder.this);
        }
    };

}
