/*
 * Shows the account name and bound phone on the account security page. onCreateView binds the two
 * text views and the back button, then initViews fills them from fragment arguments and
 * preferences. The back button pops the fragment back stack, and onEvent and onSuccess are empty.
 */
package com.ralvinex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draritia.event.Event;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;

/**
 * 
 * 账号安全页面
 * 
 */
public class AccountSecurityFragment extends BaseFragment implements View.OnClickListener {
	TextView mTvAccount, mTvPhone;

	void initViews() {
		// Needs arguments to be set; the phone line is filled only when a "phone" argument exists,
		// as its label followed by the number.
		if (getArguments().getString("phone") != null) {
			mTvPhone.setText(new StringBuffer().append(getActivity().getResources().getString(ResourceUtils.getIdentifier(getActivity(), "string", "phone_number"))).append(getArguments()
					.getString("phone")));
		}
		// The account line is its label followed by the stored account name, with no separator
		// added.
		mTvAccount.setText(new StringBuffer().append(getActivity().getResources().getString(ResourceUtils.getIdentifier(getActivity(), "string", "account"))).append(PreferenceUtils
				.getAccountName(getActivity())));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtils.getIdentifier(getActivity(), "id", "mImageTitleBack")) {
			getFragmentManager().popBackStack();
			return;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtils.getIdentifier(getActivity(), "layout", "xy_fragment_account_security"), container, false);
		mTvAccount = (TextView) view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "fragment_accountsecurity_account_tv"));
		mTvPhone = (TextView) view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "fragment_accountsecurity_phone_tv"));
		view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "mImageTitleBack")).setOnClickListener(this);
		initViews();
		return view;
	}

	@Override
	public void onEvent(Event event) {

	}

	@Override
	public void onSuccess(NetWorkAction action, NetResponse response) {

	}

}
