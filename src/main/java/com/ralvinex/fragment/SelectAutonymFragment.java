/*
 * Offers two verification routes, binding a phone or entering a real name, plus a close button.
 * Each route adds its fragment into the host dialog's container on top of this one and pushes it
 * on the back stack, so popping returns here. Every action needs the attached activity to be a
 * SelectAutonymDialog and does nothing otherwise. No requests are made here, so onSuccess is
 * empty.
 */
package com.ralvinex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvinex.bean.NetResponse;
import com.ralvinex.dialog.SelectAutonymDialog;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.ResourceUtils;

/**
 * 选择实名方式：绑定手机或实名认证
 */
public class SelectAutonymFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Stored in onAttach for the host type checks and the fragment manager access in onClick.
	 */
	private Activity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(ResourceUtils.getResourceId(getActivity(),"layout","xy_fragment_select_autonym"), container, false);

        layout.findViewById(ResourceUtils.getResourceId(getActivity(),"id", "mImageClosed")).setOnClickListener(this);
        layout.findViewById(ResourceUtils.getResourceId(getActivity(),"id", "mTextBindPhone")).setOnClickListener(this);
        layout.findViewById(ResourceUtils.getResourceId(getActivity(),"id", "mTextRealName")).setOnClickListener(this);

        return layout;
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtils.getResourceId(getActivity(),"id", "mImageClosed")) {
			// 实名认证界面的返回
			if (activity instanceof SelectAutonymDialog) {
				((SelectAutonymDialog) activity).finish();
			}
		} else if (v.getId() == ResourceUtils.getResourceId(getActivity(),"id", "mTextBindPhone")) {
			if (activity instanceof SelectAutonymDialog) {
				SelectAutonymDialog selectAutonymDialog = (SelectAutonymDialog) activity;

				FragmentTransaction fragmentTransaction = selectAutonymDialog.getSupportFragmentManager()
						.beginTransaction();

				// Arguments must be set before the fragment is added; BindPhoneFragment receives
				// pwd "1" and a false isHideTitleView.
				BindPhoneFragment bindPhoneFragment = new BindPhoneFragment();
				Bundle bundle = new Bundle();
				bundle.putString("pwd", "1");
				bundle.putBoolean("isHideTitleView", false);
				bindPhoneFragment.setArguments(bundle);

				// Using add rather than replace keeps this chooser in xy_dialog_select_layout
				// under the new fragment, and the unnamed back stack entry lets a pop remove only
				// the added fragment.
				fragmentTransaction.add(ResourceUtils.getResourceId(selectAutonymDialog,"id", "xy_dialog_select_layout"), bindPhoneFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		} else if (v.getId() == ResourceUtils.getResourceId(getActivity(),"id", "mTextRealName")) {
			if (activity instanceof SelectAutonymDialog) {
				SelectAutonymDialog selectAutonymDialog = (SelectAutonymDialog) activity;

				FragmentTransaction fragmentTransaction = selectAutonymDialog.getSupportFragmentManager()
						.beginTransaction();

				// This follows the same pattern as the phone route, with a RealNameFragment that
				// pops itself from its back button and consumes touches so the chooser beneath
				// does not react.
				fragmentTransaction.add(ResourceUtils.getResourceId(selectAutonymDialog,"id", "xy_dialog_select_layout"), new RealNameFragment());
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		}
	}

	@Override
	public void onSuccess(NetWorkAction action, NetResponse response) {

	}
}
