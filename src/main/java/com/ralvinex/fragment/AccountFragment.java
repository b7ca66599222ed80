/*
 * Shows the signed-in account page: account name, version, nickname, auto-login switch,
 * phone-binding tip, real-name red point and links to detail pages. onCreateView binds every view
 * by resource name through ResourceUtils and registers this fragment as click listener. It then
 * calls initViews, which fills values from preferences and, when online, asks AccountManager for
 * account info and forum status with this fragment as callback. Replies are handled in onSuccess
 * by NetWorkAction and fill in the nickname, phone, binding tip and red point. mPhone gates the
 * password and security rows, and mCurrentNickName keeps the last accepted nickname so a rejected
 * edit can be undone.
 */
package com.ralvinex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.dialog.ChoiceDialog;
import com.ralvinex.dialog.OnNoClickListener;
import com.ralvinex.dialog.OnYesClickListener;
import com.ralvinex.net.JsonParser;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.ui.AccountDetailActivity;
import com.ralvinex.ui.RealNameActivity;
import com.ralvinex.ui.UserCenterActivity;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.EmojiInputFilter;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 
 * 我的页面
 * 
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Bound in onCreateView and null before it, so code touching them must run after the view
	 * exists.
	 */
	TextView mTvAccount, mTvTip, mTvAutoLoginTip, mTvSecurityTip, mTvVersion;
	CheckBox mCbAutoLogin;
	EditText mEditNickname;
	ImageView mEditImg;

	View mViewRealNameRedPoint;

	/**
	 * Flipped by each tap on the edit image: false means the next tap opens editing, true means
	 * the next tap submits.
	 */
	private boolean mIsEditNickNameState = false;
	/**
	 * Value restored into the nickname field when an edit is rejected locally or by the server;
	 * set from account info and from a successful change.
	 */
	private String mCurrentNickName = "";
	/**
	 * Empty means no phone is known yet; onResume copies a non-empty stored phone, and account
	 * info overwrites it with whatever "phone" the server returns.
	 */
	private String mPhone = "";
	private Activity activity;

	public AccountFragment() {
		super();
	}

	/**
	 * Does nothing if called before onCreateView has bound the view.
	 */
	public void hideRealNameRedPoint() {
		if (mViewRealNameRedPoint != null) {
			mViewRealNameRedPoint.setVisibility(View.INVISIBLE);
		}
	}

	void initViews() {
		// The nickname starts read-only; only the edit-image branch of onClick makes it editable.
		mEditNickname.setFocusable(false);
		mEditNickname.setFocusableInTouchMode(false);
		mTvAccount.setText(PreferenceUtils.getAccountName(getActivity()));
		mCbAutoLogin.setChecked(PreferenceUtils.getLoding(getActivity()));
		// The version line is a localized label followed by the fixed literal "3.3.22", not a
		// value read from the package.
		mTvVersion.setText(getResources().getString(ResourceUtils.getIdentifier(getActivity(), "string", "version_code")) + "3.3.22");

		String appId = PreferenceUtils.getAppid(getActivity());
		// Only app id "6" gets the tip text; any other id hides the tip but keeps its space, since
		// INVISIBLE is used rather than GONE.
		if (appId.equals("6")) {
			mTvTip.setText(getActivity().getResources().getString(ResourceUtils.getIdentifier(getActivity(), "string", "account_page_tip_qmqj")));
		} else {
			mTvTip.setVisibility(View.INVISIBLE);
		}
		// Attached after setChecked above, so the initial state does not fire it; onCreateView
		// sets the matching tip text itself.
		mCbAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mTvAutoLoginTip.setText(getActivity().getResources().getString(
							ResourceUtils.getIdentifier(getActivity(), "string", "close_to_select_other_account")));
					PreferenceUtils.setLoding(getActivity(), true);
				} else {
					mTvAutoLoginTip.setText(getActivity().getResources().getString(
							ResourceUtils.getIdentifier(getActivity(), "string", "open_to_login_recent_account")));
					PreferenceUtils.setLoding(getActivity(), false);
				}
			}
		});
		// When offline the two requests below are skipped, so the nickname, phone and red point
		// keep their defaults until the view is created again.
		if (!NetworkUtils.isNetworkConnected(getActivity())) {
			ToastUtils.showToast(getActivity(), "请先连接网络");
			return;
		}
		// Both calls pass this fragment as the callback; their results reach onSuccess as
		// EVENT_GET_ACCOUNT_INFO and EVENT_GET_FORUM_STATUS.
		AccountManager.getInstance().getAccountInfo(this);
		// 获取真实姓名认证红点是否可见
		AccountManager.getInstance().getForumStatus(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtils.getIdentifier(getActivity(), "id", "fragment_account_edit_img")) {
			// Second tap submits: a name such as "Tom" goes to changeNick, while "" or "a b" is
			// refused and the field reverts to mCurrentNickName.
			if (mIsEditNickNameState) {
				String nickName = mEditNickname.getText().toString();
				if (!nickName.equals("") && !nickName.contains(" ")) {
					AccountManager.getInstance().changeNick(this, nickName);
				} else {
					//更新失败昵称，变回更新前
					ToastUtils.showToast(getActivity(), "用户名不能为空或者包含空格");
					mEditNickname.setText(mCurrentNickName);
				}
				// Either way editing ends: focus drops, the background returns to white and the
				// pencil icon comes back.
				mEditNickname.setFocusable(false);
				mEditNickname.clearFocus();
				mEditNickname.setBackgroundColor(getActivity().getResources().getColor(ResourceUtils.getIdentifier(getActivity(),
						"color", "white")));
				mEditImg.setImageDrawable(getActivity().getResources().getDrawable(ResourceUtils.getIdentifier(getActivity(), "drawable", "com_xy_xylogin_account_editname")));
				mIsEditNickNameState = false;
			} else {
				mEditNickname.setFocusableInTouchMode(true);
				mEditNickname.setFocusable(true);
				mEditNickname.requestFocus();
				// The field is cleared on entry, so tapping again without typing submits "" and
				// restores the previous name.
				mEditNickname.setText("");
				mEditNickname.setBackgroundColor(getActivity().getResources().getColor(ResourceUtils.getIdentifier(getActivity(),
						"color", "white2")));
				((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(mEditNickname, 0);
				mEditImg.setImageDrawable(getActivity().getResources().getDrawable(ResourceUtils.getIdentifier(getActivity(), "drawable", "com_xy_login_changename")));
				mIsEditNickNameState = true;
			}
		} else if (v.getId() == ResourceUtils.getIdentifier(getActivity(), "id", "fragment_account_change_pwd_layout")) {
			// This row and the security row do nothing until a phone number is known, either
			// from preferences in onResume or from account info.
			if (mPhone.equals("")) {
				return;
			}
			openDetail(3);
		} else if (v.getId() == ResourceUtils.getIdentifier(getActivity(), "id", "fragment_account_account_security_layout")) {
			if (mPhone.equals("")) {
				return;
			}
			openDetail(4);
		} else if (v.getId() == ResourceUtils.getIdentifier(getActivity(), "id", "fragment_account_recharge_record_layout")) {
			openDetail(6);
		} else if (v.getId() == ResourceUtils.getIdentifier(getActivity(), "id", "fragment_account_real_name_layout")) {
			startActivity(new Intent(getActivity(), RealNameActivity.class));
		} else if (v.getId() == ResourceUtils.getIdentifier(getActivity(), "id", "fragment_account_recharge_login")) {//切换账号
			try {
				
				final ChoiceDialog dialog = new ChoiceDialog(getActivity());
				dialog.setTitle("提示");
				dialog.setMessage("确认是否切换账号？");
				dialog.setCancelable(true);
				// The "否" button only closes the dialog.
				dialog.setButton("否", new OnYesClickListener() {
					
					@Override
					public void onYesClick() {
						dialog.dismiss();
						
					}
				});
				// The "是" button performs the switch: it posts what=1 with the stored uid to the
				// shared handler, clears the login flag, sets the float-window flag and finishes
				// the host activity.
				dialog.setButton("是", new OnNoClickListener() {
					
					@Override
					public void onNoClick() {
						dialog.dismiss();
						try {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = PreferenceUtils.getUid(getActivity());
							BaseAnchorImpl.mHandler.sendMessage(msg);
						} catch (Exception e) {
						}
						// Runs even when posting the message threw, because that exception is
						// swallowed.
						BaseAnchorImpl.sIsLoginSuccess = false;
						PreferenceUtils.setFloatWindowShowing(getActivity(), true);
						getActivity().finish();
						
					}
				});
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens a page of AccountDetailActivity: 3 change password, 4 account security (with the
	 * phone as "data"), 6 pay history. The hash code keeps the ball hidden when the page closes,
	 * since this page is still in front.
	 */
	private void openDetail(int type) {
		Intent intent = new Intent(getActivity(), AccountDetailActivity.class);
		intent.putExtra("account fragment type", type);
		intent.putExtra("data", mPhone);
		intent.putExtra("hash_code", UserCenterActivity.class.hashCode());
		startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtils.getIdentifier(getActivity(), "layout", "xy_fragment_account"), container, false);
		mEditImg = (ImageView) view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "fragment_account_edit_img"));
		mEditNickname = (EditText) view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "fragment_account_nickname_edit"));
		// 加入输入框过滤
		mEditNickname.setFilters(new InputFilter[] { new EmojiInputFilter() });
		mTvAccount = (TextView) view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "fragment_account_account_tv"));
		mTvVersion = (TextView) view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "fragment_account_version_tv"));
		mCbAutoLogin = (CheckBox) view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "fragment_account_auto_login_cb"));
		mTvAutoLoginTip = (TextView) view.findViewById(ResourceUtils
				.getIdentifier(getActivity(), "id", "fragment_account_autologin_tip_tv"));
		mTvSecurityTip = (TextView) view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "fragment_account_security_tip_tv"));
		mTvTip = (TextView) view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "fragment_account_tip_tv"));
		mViewRealNameRedPoint = view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "mViewRealNameRedPoint"));

		// The binding tip starts empty and is only changed when account info arrives.
		mTvSecurityTip.setText("");
		view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "fragment_account_edit_img")).setOnClickListener(this);
		view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "fragment_account_change_pwd_layout")).setOnClickListener(this);
		view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "fragment_account_account_security_layout"))
				.setOnClickListener(this);
		view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "fragment_account_recharge_record_layout"))
				.setOnClickListener(this);
		view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "fragment_account_recharge_login"))
				.setOnClickListener(this);
		view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "fragment_account_real_name_layout"))
				.setOnClickListener(this);
		// Must follow all the findViewById calls, because initViews reads the bound views.
		initViews();
		// Sets the tip for the initial checkbox state, which the listener missed, and writes the
		// same flag value back to preferences.
		if (PreferenceUtils.getLoding(getActivity())) {
			mTvAutoLoginTip.setText(getActivity().getResources().getString(
					ResourceUtils.getIdentifier(getActivity(), "string", "close_to_select_other_account")));
			PreferenceUtils.setLoding(getActivity(), true);
		} else {
			mTvAutoLoginTip.setText(getActivity().getResources().getString(
					ResourceUtils.getIdentifier(getActivity(), "string", "open_to_login_recent_account")));
			PreferenceUtils.setLoding(getActivity(), false);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Only a non-empty stored phone replaces mPhone, so an empty preference never clears a
			// phone already taken from account info.
			String phone = PreferenceUtils.getPhone(getActivity());
			if (phone != null && !phone.equals("")) {
				mPhone = phone;
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onSuccess(NetWorkAction action, NetResponse response) {
		switch (action) {
		case EVENT_CHANGE_NICK:
			if (response.getCode() == 0) {
				// On success the typed text becomes the new restore point.
				mCurrentNickName = mEditNickname.getText().toString();
				ToastUtils.showToast(getActivity(), "昵称修改成功");
			} else {
				// 更新失败昵称，变回更新前
				mEditNickname.setText(mCurrentNickName);
				ToastUtils.showMessage(getActivity(), response.getMessage());
			}
			break;
		case EVENT_GET_ACCOUNT_INFO:
			if (response.getCode() == 0) {
				// The three fields are read from the response data's JSON text, and "phone"
				// replaces mPhone even when it is empty.
				String nick = JsonParser.getString(response.getData().toString(), "nick");
				mPhone = JsonParser.getString(response.getData().toString(), "phone");
				String bundle = JsonParser.getString(response.getData().toString(), "bundle");

				try {
					JSONObject data;
					data = new JSONObject(response.getData().toString());

					// A missing "idcard" key leaves the stored flag unchanged; a non-empty value
					// stores 1, an empty or JSON null one 0. Parse errors are ignored.
					if (data.has("idcard") && data.get("idcard") != null) {
						String idcard = data.isNull("idcard") ? "" : data.getString("idcard");

						if (!TextUtils.isEmpty(idcard)) {
							PreferenceUtils.setIdCard(BaseAnchorImpl.sAppContext, 1);
						} else {
							PreferenceUtils.setIdCard(BaseAnchorImpl.sAppContext, 0);
						}
					}

				} catch (Exception e) {
				}
				if (mEditNickname != null) {
					// An empty nick shows a placeholder and is not saved, so the placeholder
					// itself becomes mCurrentNickName.
					if (nick.equals("")) {
						mEditNickname.setText("未设置昵称");
					} else {
						mEditNickname.setText(nick);
						PreferenceUtils.setNick(getActivity(), nick);
					}
					mCurrentNickName = mEditNickname.getText().toString();
				}
				// isAdded guards getResources, which needs the fragment attached to an activity.
				if (mTvSecurityTip != null && isAdded()) {
					// Only "1" hides the tip; any other value, including "", shows it with the
					// binding drawable.
					if (bundle.equals("1")) {// 已绑定；
						mTvSecurityTip.setBackgroundDrawable(null);
						mTvSecurityTip.setVisibility(View.GONE);
					} else {// 未绑定
						mTvSecurityTip.setText("");
						mTvSecurityTip.setBackgroundDrawable(getResources().getDrawable(ResourceUtils.getIdentifier(getActivity(), "drawable", "com_xy_phonesettext")));
					}
				}
			}
			break;
		case EVENT_GET_FORUM_STATUS:
			if (null != response && response.getCode() == 0) {
				// An auth of 1 shows the red point and any other value hides it; a non-zero
				// response code leaves it as it was.
				int auth = JsonParser.getInt(response.getData().toString(), "auth");
				if (auth == 1) {
					mViewRealNameRedPoint.setVisibility(View.VISIBLE);
				} else {
					mViewRealNameRedPoint.setVisibility(View.INVISIBLE);
				}
			}
			break;
		default:
			break;
		}

	}

}
