/*
 * Shows an identity verification form of name and ID number, or a success view once verified,
 * choosing between them by the stored ID-card flag. The confirm button sends both fields through
 * AccountManager with this fragment as listener, and onSuccess handles the EVENT_BIND_IDCARD
 * reply. On code 0 it stores the flag, finishes a SelectAutonymDialog host and redraws. Touches on
 * the root are consumed so they do not reach views behind it.
 */
package com.ralvinex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.dialog.SelectAutonymDialog;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

/**
 * 实名认证
 */
public class RealNameFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Kept from onAttach so that onSuccess can test whether the host is a SelectAutonymDialog.
	 */
	private Activity activity;

	/**
	 * 刷新界面
	 */
	private void refreshView() {
		// A flag of 0 means not yet verified and shows the form; any other value, such as the 1
		// written in onSuccess, shows the success view.
		if (PreferenceUtils.getIdCard(getActivity()) == 0) {
            mScrollView.setVisibility(View.VISIBLE);
            mTextSuccess.setVisibility(View.GONE);
		} else {
            mScrollView.setVisibility(View.GONE);
            mTextSuccess.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtils.getResourceId(getActivity(), "id", "mLayoutConfirm")) {
			// The fields are set in onCreateView, so a click before then does nothing.
			if (mEditRealName == null || mEditCardNum == null)
				return;

			String realName = mEditRealName.getText().toString();
			String cardNum = mEditCardNum.getText().toString();
            // Only fully empty fields are rejected; text made of spaces is sent as entered.
            if("".equals(realName) || "".equals(cardNum)){
                ToastUtils.show(getActivity(), "请输入姓名和身份证号");
            }else {
                AccountManager.getInstance().bindIdCard(this, realName, cardNum);
            }
		} else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "id", "mImageTitleBack")) {
			getFragmentManager().popBackStack();
		}
	}

	EditText mEditRealName;
	EditText mEditCardNum;
    View mScrollView;
    View mTextSuccess;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(ResourceUtils.getResourceId(getActivity(), "layout", "xy_fragment_real_name"), container, false);

		layout.setOnTouchListener(this);

		mEditRealName = (EditText) layout.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "mEditRealName"));
		mEditCardNum = (EditText) layout.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "mEditCardNum"));

		mScrollView = layout.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "mScrollView"));
		mTextSuccess = layout.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "mTextSuccess"));


		layout.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "mLayoutConfirm")).setOnClickListener(this);
		layout.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "mImageTitleBack")).setOnClickListener(this);

		refreshView();

		return layout;
	}

	@Override
	public void onSuccess(NetWorkAction action, NetResponse response) {
		if (action == NetWorkAction.EVENT_BIND_IDCARD) {
			// Appending an empty string makes a null message show as the text null instead of
			// passing null to the toast.
			ToastUtils.show(getActivity(), response.getMessage() + "");
			if (response.getCode() == 0) {
				PreferenceUtils.setIdCard(getActivity(), 1);
				if (activity instanceof SelectAutonymDialog) {
					((SelectAutonymDialog) activity).notifySuccess();
					((SelectAutonymDialog) activity).finish();
				}
			}
			// This also runs on failure, where the flag is unchanged and the form stays visible.
			refreshView();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch, so taps do not fall through to the fragment this
		// one is added over.
		return true;
	}
}
