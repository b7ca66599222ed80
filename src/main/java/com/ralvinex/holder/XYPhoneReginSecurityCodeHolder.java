/*
 * Drives the SMS-code step of phone sign-in and sign-up. The mode is set by setRegMobile. In login
 * mode ("1") the code is sent with mobLogin. In any other mode a random six-digit password is made
 * and sent with registerMobile. Network replies arrive in onSuccess. A successful login looks for
 * a stored password in the in-memory accounts first, then in the account file through
 * getSdPhonePass. The file's result comes back through uiHandler, which saves mBean with whatever
 * password it finds.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritia.event.Event;
import com.draritia.event.EventBus;
import com.draritia.event.EventEnum;
import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.AccountInfo;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.ui.ProtocolActivity;
import com.ralvinex.utils.AccountFileUtils;
import com.ralvinex.utils.AccountListCallback;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

/**
 * Listens to its own clicks and receives the network callbacks for the requests it starts through
 * mUsrMgr.
 */
public class XYPhoneReginSecurityCodeHolder extends XYLayoutHolder implements
		OnClickListener {

	TextView mTv_getCode;

	private EditText mEt_code;

	String mPhone = "";

	/**
	 * "1" selects the login flow; any other value, including null before setRegMobile runs,
	 * selects registration.
	 */
	private String mState;

	private TextView mTv_login;

	/**
	 * Kept so a successful EVENT_NEW_MOB_REG saves the same password that registerMobile sent.
	 */
	private String mPwd;

	/**
	 * Agreement checkbox state; it starts checked and is only enforced in registration mode.
	 */
	private boolean check = true;
	private ImageView mCheck_xieyi;
	private LinearLayout mRegister_rule;
	private static final int UPDATE = 100;
	/**
	 * Holds the login response across the asynchronous account-file read, so uiHandler can save it
	 * later.
	 */
	NetResponse mBean;
	
	public XYPhoneReginSecurityCodeHolder(Context context) {
		super(context);
	}

	@Override
	public void updataViewHolder(Message message) {
	}

	/**
	 * initUI runs here, and it must run before setRegMobile, because setRegMobile writes to
	 * mTv_login and mRegister_rule.
	 */
	@Override
	public void fillViewHolder(final ViewGroup parentView) {
		mParentView = parentView;
		mMyView = mInflater.inflate(ResourceUtils.getIdentifier(getContext(), "layout",
				"xy_holder_phone_regin_security_code"), null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mParentView.addView(mMyView, params);
		initUI();
	}

	@Override
	protected void initUI() {
		mTv_getCode = (TextView) mMyView.findViewById(ResourceUtils.getIdentifier(getContext(),
				"id", "reg_mobile_code_tv"));
		mEt_code = (EditText) mMyView.findViewById(ResourceUtils.getIdentifier(getContext(),
				"id", "xy_reg_mobile_et"));

		mTv_login = (TextView) mMyView.findViewById(ResourceUtils.getIdentifier(getContext(),
				"id", "reg_next_tv"));
		mTv_login.setOnClickListener(this);
		mTv_getCode.setOnClickListener(this);

		mMyView.findViewById(
				ResourceUtils.getIdentifier(getContext(), "id", "iv_back")).setOnClickListener(
						this);

		mCheck_xieyi = (ImageView) mMyView.findViewById(ResourceUtils.getIdentifier(getContext(),
				"id", "onekeyregin_holder_check_xieyi_iv"));
		mCheck_xieyi.setOnClickListener(this);
		mMyView.findViewById(ResourceUtils.getIdentifier(getContext(),
				"id", "onekeyregin_holder_xieyi_tv")).setOnClickListener(this);
		mRegister_rule = (LinearLayout) mMyView.findViewById(ResourceUtils.getIdentifier(getContext(),
				"id", "ll_register"));
		
	}
	
	@Override
	public void onClick(View v) {
		// The code request goes to the login SMS endpoint or the registration endpoint depending
		// on mState, both for the same mPhone.
		if (v.getId() == ResourceUtils.getIdentifier(getContext(), "id", "reg_mobile_code_tv")) {
			if(!NetworkUtils.isNetworkAvailable(getContext())){
				ToastUtils.showToast(getContext(), "请先连接网络");
				return;
			}
			if (TextUtils.equals(mState, "1")) {
				mUsrMgr.requestMobLoginSms(this, mPhone);
			} else {
				mUsrMgr.requestMobCode(this, mPhone);
			}

		} else if (v.getId() == ResourceUtils.getIdentifier(getContext(), "id", "reg_next_tv")) {// 注册或登录
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.showToast(getContext(), "请先连接网络");
				return;
			}
			String codeString = mEt_code.getText().toString().trim();
			if (TextUtils.isEmpty(codeString)) {
				ToastUtils.showToast(getContext(), "请输入手机验证码");
				return;
			}
			// 登录时不需要勾选注册协议
			if (!TextUtils.equals(mState, "1") && !check) {
				ToastUtils.showToast(getContext(), "请勾选注册协议");
				return;
			}

			if (TextUtils.equals(mState, "1")) {// 登陆
				mUsrMgr.mobLogin(this, mPhone, codeString);
			} else {// 注册
				// A fresh password is made on every registration attempt, replacing any earlier
				// one.
				mPwd = getRandomPwd();
				mUsrMgr.registerMobile(this, mPhone, mPwd, codeString);
			}
		}else if (v.getId() == ResourceUtils.getIdentifier(getContext(), "id", "iv_back")) {
			EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_PHONE_REGIN));
		}else if (v.getId() == ResourceUtils.getIdentifier(getContext(), "id",
				"onekeyregin_holder_check_xieyi_iv")) {
			// Flips the flag and swaps the drawable so the image always matches the value of
			// check.
			if (check) {
				check = false;
				mCheck_xieyi.setImageResource(ResourceUtils.getIdentifier(getContext(), "drawable",
						"mg_register_protocol_unchecked"));
			} else {
				check = true;
				mCheck_xieyi.setImageResource(ResourceUtils.getIdentifier(getContext(), "drawable",
						"mg_register_protocol_checked"));
			}
		}else if (v.getId() == ResourceUtils.getIdentifier(getContext(), "id",
				"onekeyregin_holder_xieyi_tv")) {
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.showToast(getContext(), "请先连接网络");
				return;
			}
			ProtocolActivity.launch(getContext(), AccountManager.getInstance().getProtocolUrl());
		}
	}
	
	@Override
	public void onSuccess(NetWorkAction action, NetResponse netBean) {
		switch (action) {
			case EVENT_GET_MOB_CODE:
				// A code of 0 means success; the countdown then disables the button for 60
				// seconds.
				if (netBean.getCode() == 0) {
					showTimer();
				} else {
					ToastUtils.showMessage(getContext(), netBean.getMessage());
				}
				break;
			case EVENT_NEW_MOB_REG:
				if (netBean.getCode() == 0) {
					// Saves the locally generated mPwd together with the phone number, since the
					// server reply carries no password.
					AccountManager.getInstance().saveLoginResult(netBean, mPwd, mPhone);
					AccountManager.getInstance().loadResourceId(getContext());
				} else {
					ToastUtils.showMessage(getContext(), netBean.getMessage());

				}
				break;
			case EVENT_MOB_LOGIN:
				if (netBean.getCode() == 0) {
					mBean = netBean;
					Map<String, AccountInfo> accounts = AccountManager
							.getInstance().getAccounts();
					// A stored entry with a non-empty password is used directly; a missing entry
					// or an empty password falls back to reading the account file.
					if (accounts!=null&&accounts.get(mPhone) != null) {
						String password = accounts.get(mPhone).getPassword();
						if (TextUtils.isEmpty(password)) {
							getSdPhonePass();
						}else {
							AccountManager.getInstance().saveLoginResult(netBean, password, mPhone);
							AccountManager.getInstance().loadResourceId(getContext());
						}
					}else {
						getSdPhonePass();
					}
					
					
				} else {
					ToastUtils.showMessage(getContext(), netBean.getMessage());
				}
			default:
				break;
		}
	}

	/**
	 * Switches the button text and shows or hides the agreement row; in login mode the row is
	 * hidden because no agreement check applies.
	 */
	public void setRegMobile(String phone, String state) {
		mPhone = phone;
		mState = state;
		if (TextUtils.equals(mState, "1")) {
			mTv_login.setText("登录");
			mRegister_rule.setVisibility(View.GONE);
		} else {
			mTv_login.setText("注册并登录");
			mRegister_rule.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Builds six independent digits 0 to 9 by string concatenation, so leading zeros are kept, for
	 * example "048213".
	 */
	private String getRandomPwd() {
		String pwd = "";
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 6; i++) {
			pwd += random.nextInt(10);
		}
		return pwd;
	}

	public void showTimer() {
		mTv_getCode.setEnabled(false);
		new CountDownTimer(1000 * 60, 1000) {
			public void onTick(long millisUntilFinished) {
				// The 100 ms are taken off before integer division, so the first tick at 60000 ms
				// shows 59900/1000 = 59s and a tick at 1000 ms shows 0s.
				int time = (int) (millisUntilFinished - 100) / 1000;
				StringBuffer sB = new StringBuffer();
				sB.append(time).append("s");
				mTv_getCode.setText(sB);
			}

			public void onFinish() {
				mTv_getCode.setText("重新获取");
				mTv_getCode.setEnabled(true);
			}
		}.start();
	}
	/**
	 * The callback may run off the UI thread, so the list is posted to uiHandler rather than used
	 * here.
	 */
	private void getSdPhonePass() {
		AccountFileUtils.getAccounts(new AccountListCallback() {
		
			@Override
			public void callback(List<AccountInfo> list) {
					Message msg = uiHandler.obtainMessage();
					msg.what = UPDATE;
					msg.obj = list;
					uiHandler.sendMessage(msg);

			}
		});
	}

	/**
	 * Bound at construction time to the looper of the thread that creates the holder. Returning
	 * false lets the Handler's own handleMessage run afterwards.
	 */
	public Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE:
					try {
						List<AccountInfo> list = (List<AccountInfo>) msg.obj;
						String localPwd = "";
						// If several entries match the phone, the last one wins; if none match,
						// localPwd stays "".
						for (int i = 0; i < list.size(); i++) {
							if (TextUtils.equals(mPhone, list.get(i).getMobile())) {
								localPwd = list.get(i).getPassword();
							}
						}
						AccountManager.getInstance().saveLoginResult(mBean, localPwd, mPhone);
						AccountManager.getInstance().loadResourceId(getContext());
					} catch (Exception e) {
						AccountManager.getInstance().saveLoginResult(mBean, "", mPhone);
						AccountManager.getInstance().loadResourceId(getContext());
					}
					
					break;

				default:
					break;
			}
			return false;
		}
	});
}
