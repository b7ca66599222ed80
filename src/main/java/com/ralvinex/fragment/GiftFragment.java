/*
 * Shows a list of gift packs fetched through AccountManager, with a spinning image while requests
 * run. onCreateView finds the views by resource name and calls initViews, which builds the adapter
 * with its click callbacks and starts the first list request. onSuccess hides the loading view and
 * branches on the action. A list reply replaces every gift in the adapter from the "cdk_list"
 * field. A claim reply updates only the row stored in clickedPosition, using "can_get" and "left".
 * onResume requests the list again, but only after a first reply has arrived.
 */
package com.ralvinex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvinex.account.AccountManager;
import com.ralvinex.adapter.GiftAdapter;
import com.ralvinex.adapter.GiftClickListener;
import com.ralvinex.bean.GiftBean;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.JsonParser;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.JsonUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

import java.util.Arrays;

public class GiftFragment extends BaseFragment {
	private GiftAdapter mAdapter;
	private ListView mListView;
	private ImageView mImageLoading;

	private LinearLayout mLoadingLl;
	Activity activity;
	private RotateAnimation ratateAnim;
	/**
	 * Stays true until the first onSuccess, so onResume skips the request that initViews has
	 * already started.
	 */
	private boolean is_first_in = true;
	/**
	 * Set by the claim click and read when the claim reply arrives, so the reply updates whichever
	 * row was clicked last.
	 */
	int clickedPosition;



	/**
	 * Each step is null-guarded, so this can run when no animation was ever started or the views
	 * are not set.
	 */
	private void dismissLoadingView() {
		if (ratateAnim != null) {
			ratateAnim.cancel();
		}

		if (mImageLoading != null) {
			mImageLoading.setVisibility(View.INVISIBLE);
		}

		if (mLoadingLl != null) {
			mLoadingLl.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs mImageLoading and mLoadingLl, which onCreateView sets. Each call replaces ratateAnim
	 * with a new animation, and dismissLoadingView cancels only the latest one.
	 */
	final void showLoadingView() {
		mImageLoading.setImageDrawable(getActivity().getResources().getDrawable(ResourceUtils.getIdentifier(getActivity(), "drawable", "com_xy_xysdk_iv_bg")));
		mImageLoading.setBackgroundDrawable(null);
		// Pivots at 0.5 of the view's own size, so the image spins around its centre; it repeats
		// until cancel, at one turn per 1500 ms.
		ratateAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ratateAnim.setRepeatCount(RotateAnimation.INFINITE);
		ratateAnim.setDuration(1500);
		ratateAnim.setInterpolator(new LinearInterpolator());
		mImageLoading.startAnimation(ratateAnim);
		mImageLoading.setVisibility(View.VISIBLE);
		mLoadingLl.setVisibility(View.VISIBLE);
	}

	void initViews() {
		mAdapter = new GiftAdapter(getActivity(), new GiftClickListener() {
			/**
			 * 点击领取礼包
			 * @param bean
			 */
			@Override
			public void onGiftGetClicked(GiftBean bean, int position) {
				// Stored before the request goes out, so onSuccess can find the row to refresh.
				clickedPosition=position;
				showLoadingView();
				AccountManager.getInstance().doGetGift(GiftFragment.this, bean.getCid());
			}

			/**
			 * 点击该条目
			 * @param giftBean
			 */
			@Override
			public void onGiftItemClicked(GiftBean giftBean) {
				// The detail page goes over the list in the same container; its back button pops it.
				GiftDetailFragment detail = new GiftDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("flag", giftBean);
				detail.setArguments(bundle);
				getFragmentManager().beginTransaction().add(getId(), detail).addToBackStack(null).commit();
			}
		});
		mListView.setAdapter(mAdapter);

		// The loading view is shown before the first list request, and onSuccess hides it whatever
		// the reply code.
		showLoadingView();
		AccountManager.getInstance().getGiftList(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Resources are looked up by name at run time, so these names must match the packaged
		// layout and ids. The views must be found before initViews, which uses mListView and
		// mImageLoading.
		View  view = inflater.inflate(ResourceUtils.getIdentifier(getActivity(), "layout", "xy_fragment_gift"), container, false);
		mImageLoading = view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "mImageLoading"));
		mLoadingLl = view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "loading_view_ll"));
		mListView = view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "listView"));
		initViews();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The refresh in onResume shows no loading view; its reply still passes through onSuccess.
		if(!is_first_in){//第一次进入不用刷新，否则加载两次loading。
			AccountManager.getInstance().getGiftList(this);
		}
	}
	@Override public void onSuccess(NetWorkAction eventKey, NetResponse rsp) {
		dismissLoadingView();
		// Any reply, successful or not, ends first entry, so from now on every onResume refreshes
		// the list.
		is_first_in=false;
		switch (eventKey) {
			case EVENT_GET_GIFT_LIST :
				// Code 0 counts as success; any other code only shows the server message as a
				// toast.
				if (rsp.getCode() == 0) {
					// The field is read from the string form of the data, parsed into an array and
					// wrapped as a list that replaces the adapter's gifts.
					String cdk_list = JsonParser.getString(rsp.getData().toString(), "cdk_list");
					GiftBean[] mDatas = JsonUtils.parseArray(cdk_list, GiftBean.class);
					mAdapter.setGifts(Arrays.asList(mDatas));
				} else {
					ToastUtils.show(getActivity(), rsp.getMessage());
				}
				break;
			case EVENT_DO_GET_GIFT:
				if (rsp.getCode() == 0) {
					String can_get = JsonParser.getString(rsp.getData().toString(), "can_get");
					String  left = JsonParser.getString(rsp.getData().toString(), "left");
					// The list view and position are passed so only that row is redrawn, not the
					// whole list.
					mAdapter.refreshItem(mListView,clickedPosition,can_get,left);
				} else {
					ToastUtils.show(getActivity(), rsp.getMessage());
				}
				break;
			default:
				break;
		}
	}

}
