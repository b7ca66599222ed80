/*
 * Implements the account-and-password registration screen: fillViewHolder inflates the layout into
 * the parent view and then calls initUI, which wires every click target and, when a network is
 * available, asks AccountManager for a random username. Both network requests pass this holder as
 * the callback, so their replies arrive in onSuccess, which switches on the NetWorkAction. The
 * account and pwd fields are captured at submit time and read again in onSuccess to save the login
 * result. Submission is gated on a connection, non-empty trimmed fields and the agreement
 * checkbox.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.draritia.event.Event;
import com.draritia.event.EventBus;
import com.draritia.event.EventEnum;
import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.ui.ProtocolActivity;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;
import com.xy.xypay.utils.SdkTtClient;

import org.json.JSONException;
import org.json.JSONObject;

public class XYMgReginHolder extends XYLayoutHolder implements OnClickListener {

	private EditText mAccount;
	private EditText mPwd;
	private ImageView mCheckXieyi;
	/**
	 * Agreement checkbox state; it starts false, so registration is refused until the user taps
	 * the checkbox once.
	 */
	private boolean check = false;
	private ImageView mImageEye;
	/**
	 * Whether the password is shown in plain text; each eye tap flips it together with the icon
	 * and the input type.
	 */
	private boolean isVisible = false;

	/**
	 * Trimmed values from the last submit attempt, kept so onSuccess can store them with the
	 * server reply.
	 */
	private String account, pwd;

	public XYMgReginHolder(Context context) {
		super(context);
	}

	@Override
	public void fillViewHolder(ViewGroup parentView) {
		this.mParentView = parentView;
		mMyView = mInflater.inflate(
				ResourceUtils.getResourceId(getContext(), "layout", "xy_mg_account_register"), null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.mParentView.addView(mMyView, params);
		initUI();
	}

	@Override
	protected void initUI() {
		mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "iv_back")).setOnClickListener(this);
		mImageEye = (ImageView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "hide_show_pwd_iv"));
		mAccount = (EditText) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "xy_reg_account_et"));
		mPwd = (EditText) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "xy_reg_pwd_et"));
		mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "reg_next_tv")).setOnClickListener(this);
		mCheckXieyi = (ImageView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_check_xieyi_iv"));
		mCheckXieyi.setOnClickListener(this);
		mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_xieyi_tv")).setOnClickListener(this);
		mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_yinsi_tv")).setOnClickListener(this);
		mImageEye.setOnClickListener(this);

		// With no network the method returns here, which skips both the random-username request
		// and the badge visibility setup below, though the click listeners are already attached.
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			ToastUtils.showToast(getContext(), "请先连接网络");
			return;
		}


		// The reply comes back as EVENT_GET_RANDOM_LOGIN in onSuccess and prefills the account
		// field.
		AccountManager.getInstance().getRandomLogin(this);

		// The badge view is looked up again and null-checked in each branch, so a layout without
		// it is tolerated.
		if (PreferenceUtils.checkClickNewBtnVis(getContext())) {
			if (mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "tv_private_version_new")) != null) {
				mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "tv_private_version_new")).setVisibility(View.VISIBLE);
			}
		}else {
			if (mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "tv_private_version_new")) != null) {
				mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "tv_private_version_new")).setVisibility(View.GONE);
			}
		}


	}

	/**
	 * Messages to this holder are ignored; results arrive only through onSuccess.
	 */
	@Override
	public void updataViewHolder(Message msg) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Back does not close anything here; it posts an event so the login screen is shown
		// instead.
		if (id == ResourceUtils.getResourceId(getContext(), "id", "iv_back")) {
			 EventBus.getDefault().post(Event.CreateEvent(EventEnum.EVENT_MG_LOGIN));
		} else if (id == ResourceUtils.getResourceId(getContext(), "id", "reg_next_tv")) {
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.showToast(getContext(), "请先连接网络");
				return;
			}
			// Trimming means input made only of spaces counts as empty and is rejected below.
			account = mAccount.getText().toString().trim();
			pwd = mPwd.getText().toString().trim();

			if (TextUtils.isEmpty(account)) {
				ToastUtils.showToast(getContext(), "请输入账号");
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				ToastUtils.showToast(getContext(), "请输入密码");
				return;
			}

			// Checked last, so the missing-agreement toast only appears once both fields are
			// filled.
			if (!check) {
				ToastUtils.showToast(getContext(), "请勾选MG游戏用户协议");
				return;
			}

			AccountManager.getInstance().accountRegister(this, account, pwd);

		} else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_check_xieyi_iv")) {
			if (check) {
				check = false;
				mCheckXieyi.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_register_protocol_unchecked"));
			} else {
				check = true;
				mCheckXieyi.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_register_protocol_checked"));
			}
		} else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_xieyi_tv")) {
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.showToast(getContext(), "请先连接网络");
				return;
			}
			ProtocolActivity.launch(getContext(), AccountManager.getInstance().getProtocolUrl());
		} else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "hide_show_pwd_iv")) {
			// Switching the input type between password and visible-password variations is what
			// hides or reveals the characters.
			if (isVisible) {
				isVisible = false;
				mImageEye.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_login_eye_close"));
				mPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				isVisible = true;
				mImageEye.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_login_eye_open"));
				mPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
		} else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_yinsi_tv")) {
			// Opening the privacy page hides the badge and stores the current private version
			// through setPrivateVersionVis before launching the page.
			if (mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "tv_private_version_new")) != null) {
				mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "tv_private_version_new")).setVisibility(View.GONE);
			}
			PreferenceUtils.setPrivateVersionVis(getContext(), PreferenceUtils.getPrivateVersion(getContext()));
			ProtocolActivity.launch(getContext(), AccountManager.getInstance().getPrivacyUrl());
		}

	}

	@Override
	public void onSuccess(NetWorkAction action, NetResponse response) {
		switch (action) {
			case EVENT_PWD_REG:
				// A zero code alone is not enough; pwd must also be non-empty, which holds
				// whenever the request came from the submit path above.
				if (response.getCode() == 0 && !StringUtils.isEmpty(pwd)) {

					SdkTtClient.setRegister("account");

					try {
						// The uid is read from the data JSON; any parsing failure is caught so
						// saving the login result below still runs.
						JSONObject jRoot = new JSONObject(response.getData().toString());
						String uid = jRoot.get("uid").toString();
						Message message = new Message();
						// register notification for the anchor handler
						message.what = 3;
						message.obj = uid;
						// The handler is static and may be null, in which case the uid
						// notification is simply dropped.
						if(BaseAnchorImpl.mHandler != null) {
							BaseAnchorImpl.mHandler.sendMessage(message);
						}

					} catch (Exception e) {

					}

					// Stores the server reply together with the credentials captured at submit,
					// then loads resource ids for the context.
					AccountManager.getInstance().saveLoginResult(response, pwd, account);
					AccountManager.getInstance().loadResourceId(getContext());
				} else {
					ToastUtils.showErrorToast(getContext(), response.getMessage());
				}
				break;
			case EVENT_GET_RANDOM_LOGIN:
				if (response.getCode() == 0) {
					// Defaults to an empty string, so if the data cannot be parsed the account
					// field is cleared rather than left unchanged.
					String username = "";
					try {
						JSONObject jData = new JSONObject(response.getData().toString());
						username = jData.getString("username");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mAccount.setText(username);
				} else {
					ToastUtils.showErrorToast(getContext(), response.getMessage());
				}
				break;
			// Any other action is ignored.
			default:
				break;
		}
	}
}
