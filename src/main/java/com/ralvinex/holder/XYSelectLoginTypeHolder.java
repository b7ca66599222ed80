/*
 * Shows the login-method picker and reacts to its taps: quick one-key registration, phone login,
 * another login route, back, and the agreement and privacy pages. fillViewHolder inflates the
 * layout and then calls initUI, which wires every clickable view to onClick and sets what is
 * visible from the constructor flag and stored preferences. A quick-login tap makes a fresh
 * six-digit password and passes this holder to AccountManager.oneKeyRegister, and the
 * EVENT_PWD_REG result comes back through onSuccess. The password is kept in a field between those
 * two calls so it can be shown and saved.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draritia.event.Event;
import com.draritia.event.EventBus;
import com.draritia.event.EventEnum;
import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.JsonParser;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.toast.QuickLoginToast;
import com.ralvinex.ui.ProtocolActivity;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;
import com.xy.xypay.utils.SdkTtClient;

import java.security.SecureRandom;

import org.json.JSONObject;

public class XYSelectLoginTypeHolder extends XYLayoutHolder implements
		View.OnClickListener {

	private LinearLayout mQuickLayout;
	private LinearLayout mMobileLayout;
	private LinearLayout mMgLayout;
	/**
	 * Time of the last quick-login tap, used for a five-second debounce.
	 */
	private long lastClicked;
	private ImageView mImageBack;
	private boolean hasQuickLogin;// 控制是否有一键登录
	/**
	 * Set just before each one-key register call and read again in onSuccess. A later tap replaces
	 * it.
	 */
	private String randomPwd;

	public XYSelectLoginTypeHolder(Context pContext, boolean hasQuickLogin) {
		super(pContext);
		this.hasQuickLogin = hasQuickLogin;
	}

	/**
	 * 
	 * 功能描述:生产六位随机密码
	 */
	private String getRandomPwd() {
		// Each of the six steps appends one digit from 0 to 9 as text, so leading zeros are kept;
		// the result is always six characters, for example "045912".
		String result = "";
		SecureRandom r = new SecureRandom();
		for (int i = 0; i < 6; i++) {
			result += r.nextInt(10);
		}
		return result;
	}

	@Override
	public void fillViewHolder(ViewGroup pParent) {
		mParentView = pParent;
		// Inflated with a null root, so the parent ViewGroup receives its layout params when the
		// view is added below.
		mMyView = mInflater.inflate(ResourceUtils.getResourceId(getContext(),
				"layout", "xy_select_login_type"), null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mParentView.addView(mMyView, params);
		// initUI looks views up in mMyView, so it must run after the inflate.
		initUI();
	}

	@Override
	protected void initUI() {
		mQuickLayout = (LinearLayout) mMyView.findViewById(ResourceUtils
				.getResourceId(getContext(), "id", "quick_login_ll"));
		mMobileLayout = (LinearLayout) mMyView.findViewById(ResourceUtils
				.getResourceId(getContext(), "id", "mobile_login_ll"));
		mMgLayout = (LinearLayout) mMyView.findViewById(ResourceUtils
				.getResourceId(getContext(), "id", "mg_login_ll"));
		mImageBack = (ImageView) mMyView.findViewById(ResourceUtils
				.getResourceId(getContext(), "id", "iv_back"));
		mMyView.findViewById(
				ResourceUtils.getResourceId(getContext(), "id",
						"onekeyregin_holder_xieyi_tv")).setOnClickListener(
				this);
		mMyView.findViewById(
				ResourceUtils.getResourceId(getContext(), "id",
						"onekeyregin_holder_yinsi_tv")).setOnClickListener(
				this);
		mImageBack.setOnClickListener(this);
		mQuickLayout.setOnClickListener(this);
		mMobileLayout.setOnClickListener(this);
		mMgLayout.setOnClickListener(this);
		AccountManager.getInstance().reportUpgrade();
		// The quick-login entry appears only when the flag is true and isQuickLoginOpen returns 0.
		// The back button shows only when there is no quick login.
		if (hasQuickLogin) {
			if (PreferenceUtils.isQuickLoginOpen(getContext()) == 0){
				mQuickLayout.setVisibility(View.VISIBLE);
			}else{
				mQuickLayout.setVisibility(View.GONE);
			}
			mImageBack.setVisibility(View.GONE);
		} else {
			mQuickLayout.setVisibility(View.GONE);
			mImageBack.setVisibility(View.VISIBLE);
		}
		// Shows or hides the "new" badge next to the privacy link.
		if (PreferenceUtils.checkClickNewBtnVis(getContext())) {
			mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "tv_private_version_new")).setVisibility(View.VISIBLE);
		}else {
			mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "tv_private_version_new")).setVisibility(View.GONE);
		}
	}

	@Override
	public void updataViewHolder(Message msg) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtils.getResourceId(getContext(), "id",
				"quick_login_ll")) {
			// A tap ignored here still resets the timer. With taps at 0s, 3s, 7s and 13s, the 3s
			// tap and the 7s tap (4s after the 3s one) are dropped, and the 13s tap goes through.
			if (System.currentTimeMillis() - lastClicked < 5 * 1000) {
				lastClicked = System.currentTimeMillis();
				return;
			}
			lastClicked = System.currentTimeMillis();

			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.showToast(getContext(), "请先连接网络");
				return;
			}
			// A new password is made for each attempt that passes the checks, before the request
			// is sent.
			randomPwd = getRandomPwd();
			// Passing this makes the result arrive in onSuccess.
			AccountManager.getInstance().oneKeyRegister(this, randomPwd);
		} else if (id == ResourceUtils.getResourceId(getContext(), "id",
				"mobile_login_ll")) {
			Event event = Event.CreateEvent(EventEnum.VIEW_PHONE_REGIN);
			// Tells the phone-login screen which view opened it.
			event.params.put("state", "select_login");
			EventBus.getDefault().post(event);
		} else if (id == ResourceUtils.getResourceId(getContext(), "id",
				"mg_login_ll")) {
			EventBus.getDefault().post(
					Event.CreateEvent(EventEnum.EVENT_MG_LOGIN));
		} else if (id == ResourceUtils.getResourceId(getContext(), "id",
				"iv_back")) {
			EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_LOGIN));
		}else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id",
				"onekeyregin_holder_xieyi_tv")) {
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.showToast(getContext(), "请先连接网络");
				return;
			}
			ProtocolActivity.launch(getContext(), AccountManager.getInstance().getProtocolUrl());

		} else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id",
				"onekeyregin_holder_yinsi_tv")) {
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.showToast(getContext(), "请先连接网络");
				return;
			}
			// Hides the badge and stores the current privacy version as the one the user has seen.
			mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "tv_private_version_new")).setVisibility(View.GONE);
			PreferenceUtils.setPrivateVersionVis(getContext(), PreferenceUtils.getPrivateVersion(getContext()));
			ProtocolActivity.launch(getContext(), AccountManager.getInstance().getPrivacyUrl());
		}
	}

	@Override
	public void onSuccess(NetWorkAction pAction, NetResponse pResult) {
		// Only the one-key registration result is handled. Other actions are ignored.
		switch (pAction) {
		case EVENT_PWD_REG:
			// Code 0 means the registration succeeded. Any other code shows the server's message.
			if (pResult.getCode() == 0) {
				//实时统计一键注册的新增用户
				SdkTtClient.setRegister("onekey");
				try {
					// The uid is sent as message 3 only if the shared handler exists. A parse
					// failure is caught and ignored, so the steps after it still run.
					String uid = new JSONObject(pResult.getData().toString())
							.get("uid").toString();
					Message msg = new Message();
					msg.what = 3;
					msg.obj = uid;
					if (BaseAnchorImpl.mHandler != null)
						BaseAnchorImpl.mHandler.sendMessage(msg);
				} catch (Exception e) {

				}
				String userName = JsonParser.getString(pResult.getData()
						.toString(), "username");
				// Shows the new username with the password generated for this attempt, then saves
				// the login and loads the app resources.
				QuickLoginToast.getInstance().show(getContext(), userName,
						randomPwd);
				AccountManager.getInstance().saveLoginResult(pResult,
						randomPwd, userName);
				AccountManager.getInstance().loadAppResources(getContext());
			} else
				ToastUtils.showErrorToast(getContext(), pResult.getMessage());
			break;
		}
	}
}
