/*
 * Shows a one-button confirmation screen after a password reset. fillViewHolder inflates the named
 * layout into the parent at full size, and initUI attaches this holder to the next button. A click
 * there calls AccountManager.loadResourceId. updataViewHolder and onSuccess do nothing.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.ResourceUtils;

/**
 * 找回密码确定按钮
 */
public class XYResetPwdConfirmHolder extends XYLayoutHolder implements
		View.OnClickListener {

	public XYResetPwdConfirmHolder(Context context) {
		super(context);

	}

	@Override
	public void fillViewHolder(ViewGroup parentView) {
		mParentView = parentView;
		mMyView = mInflater
				.inflate(ResourceUtils.getIdentifier(getContext(), "layout",
						"xy_holder_reset_confirm"), null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mParentView.addView(mMyView, lp);

		initUI();

	}

	@Override
	protected void initUI() {

		mMyView.findViewById(
				ResourceUtils.getIdentifier(getContext(), "id", "reg_next_tv"))
				.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtils.getIdentifier(getContext(), "id",
				"reg_next_tv")) {
			AccountManager.getInstance().loadResourceId(getContext());
		}
	}

	@Override
	public void updataViewHolder(Message msg) {

	}

	@Override
	public void onSuccess(NetWorkAction action, NetResponse response) {

	}
}
