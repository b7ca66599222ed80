/*
 * Shows one gift passed in as a serialized GiftBean under the argument key "flag" and lets the
 * user claim it. initViews fills the text views and sets the claim button to one of four states
 * from the remaining count, the can_get flag and stored role and session ids. Tapping the button
 * shows a loading overlay and calls AccountManager.doGetGift with this fragment as callback;
 * onSuccess hides the overlay and redraws the button and remaining count from the response. The
 * root view swallows all touches.
 */
package com.ralvinex.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.GiftBean;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.JsonParser;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.GiftUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.TimeUtils;
import com.ralvinex.utils.ToastUtils;

public class GiftDetailFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
	private TextView mGiftGetTv;
	private TextView mGiftDescTv;
	private TextView mGiftTxtTv;
	private TextView mGiftNameTv;
	private TextView mGiftPeriodTv;
	private TextView mGiftLeftTv;
	private ImageView mImageLoading;
	private LinearLayout mLoadingLl;
	private GiftBean bean;
	private RotateAnimation ratateAnim;

	private void initViews() {
		// Without a bean the method returns early and every view keeps its layout text.
		this.bean = ((GiftBean) getArguments().getSerializable("flag"));
		if (this.bean == null) {
			return;
		}
		this.mGiftNameTv.setText(this.bean.getName());
		this.mGiftLeftTv.setText("剩余：" + this.bean.getLeft());
		// Checked before can_get, so a gift with zero left shows the gray "all claimed" state
		// whatever its can_get value.
		if (GiftUtils.parseLeftCount(this.bean.getLeft()) == 0) {
			this.mGiftGetTv.setText("已领完");
			this.mGiftGetTv.setClickable(false);
			this.mGiftGetTv.setBackgroundResource(ResourceUtils.getResourceId(
					getActivity(), "drawable", "shape_solid_corner_gray_gift"));
		} else if (TextUtils.equals(this.bean.getCan_get(), "1")) {
			// A claimable gift still needs both a stored role id and sid; if either is empty the
			// button stays gray and unclickable, telling the user to claim in game.
			if ((TextUtils.isEmpty(PreferenceUtils.getRole_id(BaseAnchorImpl.sAppContext)))
					|| (TextUtils
							.isEmpty(PreferenceUtils.getSid(BaseAnchorImpl.sAppContext)))) {
				this.mGiftGetTv.setText("游戏内领取");
				this.mGiftGetTv.setClickable(false);
				this.mGiftGetTv
						.setBackgroundResource(ResourceUtils.getResourceId(
								getActivity(), "drawable",
								"shape_solid_corner_gray_gift"));
			} else {
				this.mGiftGetTv.setText("领取");
				this.mGiftGetTv.setClickable(true);
				this.mGiftGetTv
						.setBackgroundResource(ResourceUtils.getResourceId(
								getActivity(), "drawable",
								"shape_solid_corner_blue_gift"));
			}
		} else {
			// Any can_get other than "1", including null, is shown as already claimed.
			this.mGiftGetTv.setText("已领取");
			this.mGiftGetTv.setClickable(false);
			this.mGiftGetTv.setBackgroundResource(ResourceUtils.getResourceId(
					getActivity(), "drawable", "shape_solid_corner_gray_gift"));
		}
		this.mGiftTxtTv.setText(this.bean.getTxt());
		this.mGiftDescTv.setText(this.bean.getDesc());
		// Shows the validity period as start and end dates in yyyy/MM/dd joined by a dash.
		this.mGiftPeriodTv.setText(TimeUtils.formatTime(this.bean.getStime(),
				"yyyy/MM/dd")
				+ "—"
				+ TimeUtils.formatTime(this.bean.getEtime(), "yyyy/MM/dd"));
	}

	/**
	 * Unlike the game center spinner, this also reveals the surrounding overlay layout.
	 */
	private void showLoadingView() {
		this.mImageLoading.setImageDrawable(getActivity().getResources()
				.getDrawable(
						ResourceUtils.getResourceId(getActivity(), "drawable",
								"com_xy_xysdk_iv_bg")));
		this.mImageLoading.setBackgroundDrawable(null);
		this.ratateAnim = new RotateAnimation(0.0F, 360.0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		this.ratateAnim.setRepeatCount(RotateAnimation.INFINITE);
		this.ratateAnim.setDuration(1500L);
		this.ratateAnim.setInterpolator(new LinearInterpolator());
		this.mImageLoading.startAnimation(this.ratateAnim);
		this.mImageLoading.setVisibility(View.VISIBLE);
		this.mLoadingLl.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Ids are looked up by name at runtime through ResourceUtils, so they are compared by
		// value instead of using generated constants.
		if (v.getId() == ResourceUtils.getResourceId(getActivity(), "id",
				"gift_detail_back_ll")) {
			getFragmentManager().popBackStack();
		}else if(v.getId() == ResourceUtils.getResourceId(getActivity(), "id",
				"gift_get_tv")){
			// The overlay is shown before the request so onSuccess can hide it whatever the
			// outcome.
			showLoadingView();
			// The gift's cid identifies it on the server; this fragment receives the reply through
			// onSuccess.
			AccountManager.getInstance().doGetGift(this, this.bean.getCid());
		}
		
	}
	
	/**
	 * The image is only made invisible, but the overlay is set to GONE so it no longer takes
	 * layout space.
	 */
	private void dismissLoadingView()
	  {
	    if (this.ratateAnim != null) {
	      this.ratateAnim.cancel();
	    }
	    if (this.mImageLoading != null) {
	      this.mImageLoading.setVisibility(View.INVISIBLE);
	    }
	    
	    if (this.mLoadingLl != null) {
	      this.mLoadingLl.setVisibility(ImageView.GONE);
	    }
	  }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mContentView = inflater.inflate(ResourceUtils.getResourceId(
				getActivity(), "layout", "xy_fragment_gift_detail"),
				container, false);
		this.mGiftNameTv = ((TextView) mContentView
				.findViewById(ResourceUtils.getResourceId(getActivity(), "id",
						"gift_name_tv")));
		this.mGiftLeftTv = ((TextView) mContentView
				.findViewById(ResourceUtils.getResourceId(getActivity(), "id",
						"gift_left_tv")));
		this.mGiftGetTv = ((TextView) mContentView
				.findViewById(ResourceUtils.getResourceId(getActivity(), "id",
						"gift_get_tv")));
		this.mGiftTxtTv = ((TextView) mContentView
				.findViewById(ResourceUtils.getResourceId(getActivity(), "id",
						"gift_txt_tv")));
		this.mGiftDescTv = ((TextView) mContentView
				.findViewById(ResourceUtils.getResourceId(getActivity(), "id",
						"gift_desc_tv")));
		this.mGiftPeriodTv = ((TextView) mContentView
				.findViewById(ResourceUtils.getResourceId(getActivity(), "id",
						"gift_period_tv")));
		this.mImageLoading = ((ImageView) mContentView
				.findViewById(ResourceUtils.getResourceId(getActivity(), "id",
						"mImageLoading")));
		this.mLoadingLl = ((LinearLayout) mContentView
				.findViewById(ResourceUtils.getResourceId(getActivity(), "id",
						"loading_view_ll")));
		mContentView.findViewById(
				ResourceUtils.getResourceId(getActivity(), "id",
						"gift_detail_back_ll")).setOnClickListener(this);
		// The root needs its own touch listener so taps on empty areas are consumed as well.
		mContentView.setOnTouchListener(this);
		mGiftGetTv.setOnClickListener(this);
		// Must run after setOnClickListener, because setting a click listener makes the view
		// clickable again and would undo setClickable(false) chosen here.
		initViews();
		return mContentView;
	}

	@Override
	public void onSuccess(NetWorkAction action, NetResponse ret) {
		// Hidden first so the overlay disappears on both the success and the error path.
		dismissLoadingView();
		// Code 0 means success; can_get and left are read from the data's string form with the
		// same rules as initViews, except that the zero-left and role checks are not repeated
		// here.
		if(ret.getCode() == 0){
			String can_get = JsonParser.getString(ret.getData().toString(), "can_get");
			String mleft = JsonParser.getString(ret.getData().toString(), "left");
			if (TextUtils.equals(can_get, "1")) {
				this.mGiftGetTv.setText("领取");
				this.mGiftGetTv.setClickable(true);
				this.mGiftGetTv.setBackgroundResource(ResourceUtils.getResourceId(
						getActivity(), "drawable", "shape_solid_corner_blue_gift"));
			} else {
				this.mGiftGetTv.setText("已领取");
				this.mGiftGetTv.setClickable(false);
				this.mGiftGetTv.setBackgroundResource(ResourceUtils.getResourceId(
						getActivity(), "drawable", "shape_solid_corner_gray_gift"));
			}
			this.mGiftLeftTv.setText("剩余：" + String.valueOf(mleft));
		}else{
			// Any other code shows the server's message as an error toast and leaves the button as
			// it was.
			ToastUtils.showErrorToast(getActivity(), ret.getMessage());
		}
	}

	// Consume all touches so they do not reach the views underneath
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		return true;
	}
}
