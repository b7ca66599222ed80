package com.ralvinex.holder;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.ResultCallback;

/**
 * Base of the login pages. A holder inflates its layout into the parent LoginFragment gives it,
 * and receives the replies to the requests it starts, since it passes itself as the callback.
 */
public abstract class XYLayoutHolder implements ResultCallback<NetResponse> {
    private Context mContext;
    protected View mMyView;
    protected ViewGroup mParentView;
    protected LayoutInflater mInflater;
    protected AccountManager mUsrMgr;

    public XYLayoutHolder(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mUsrMgr = AccountManager.getInstance();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Inflates the page, adds it to parentView and then calls initUI.
     */
    public abstract void fillViewHolder(ViewGroup parentView);

    protected abstract void initUI();

    public abstract void updataViewHolder(Message msg);

    /**
     * Takes the page out of the parent it was added to.
     */
    public void removeViewHolder() {
        if (mParentView != null && mMyView != null) {
            mParentView.removeView(mMyView);
        }
    }
}
