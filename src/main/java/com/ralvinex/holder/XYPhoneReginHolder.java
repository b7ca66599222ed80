/*
 * Runs phone-number login and registration in a holder that inflates its own layout into the
 * parent it is given. The get-code button asks the user manager for an SMS code and starts a 60 s
 * countdown once the server accepts. The next button checks the network, the agreement box and the
 * number, then sends the number, the code and a fresh random password. onSuccess saves the login
 * with that password for a new registration. For an existing account it looks the password up in
 * memory or, through getSdPhonePass and uiHandler, in the account file.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritia.event.Event;
import com.draritia.event.EventBus;
import com.draritia.event.EventEnum;
import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.AccountInfo;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.JsonParser;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.ui.ProtocolActivity;
import com.ralvinex.utils.AccountFileUtils;
import com.ralvinex.utils.AccountListCallback;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.ToastUtils;
import com.xy.xypay.utils.SdkTtClient;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class XYPhoneReginHolder extends XYLayoutHolder implements View.OnClickListener {
	
	private EditText mRegPhoneEt;
	private EditText mRegCodeEt;
	String mMobile;

	private ImageView mCheckXieyi;
	
	TextView mTvGetCode;
	/**
	 * Agreement state starts true to match the checked image; the checkbox flips it, and the next
	 * button refuses to register while it is false.
	 */
	private boolean check = true;
	
	/**
	 * Last successful login/register response, kept so uiHandler can save it after the account
	 * file has been read asynchronously.
	 */
	NetResponse mBean;
	
	/**
	 * Message code shared by getSdPhonePass and uiHandler for the account list result.
	 */
	private static final int UPDATE = 100;

	private String mFrom;

	public XYPhoneReginHolder(Context context) {
		super(context);
	}

	@Override
	public void fillViewHolder(ViewGroup parent) {
		mParentView = parent;
		mMyView = mInflater.inflate(ResourceUtils.getResourceId(getContext(), "layout", "xy_holder_phone_regin"), null);
		ViewGroup.LayoutParams fill = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mParentView.addView(mMyView, fill);
		
		// initUI looks views up in mMyView, so it must run after the inflate above.
		initUI();
	}

	@Override
	public void updataViewHolder(Message msg) {
	}

	@Override
	protected void initUI() {
		mRegPhoneEt = (EditText) mMyView.findViewById(ResourceUtils.getResourceId(
				getContext(), "id", "xy_reg_mobile_et"));
		mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id",
				"reg_next_tv")).setOnClickListener(this);
		mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id",
				"iv_back")).setOnClickListener(this);
		
		mTvGetCode = (TextView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id",
				"reg_mobile_code_tv"));
		mTvGetCode.setOnClickListener(this);

		mRegCodeEt = (EditText) mMyView.findViewById(ResourceUtils.getResourceId(
				getContext(), "id", "xy_reg_code_et"));
		
		
		mCheckXieyi = (ImageView) mMyView.findViewById(ResourceUtils.getResourceId(
				getContext(), "id", "onekeyregin_holder_check_xieyi_iv"));
		mCheckXieyi.setOnClickListener(this);
		mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id",
				"onekeyregin_holder_xieyi_tv")).setOnClickListener(this);
		mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id",
				"onekeyregin_holder_yinsi_tv")).setOnClickListener(this);

		// The new badge beside the privacy link follows the stored preference; clicking that link
		// hides it again.
		if (PreferenceUtils.checkClickNewBtnVis(getContext())) {
			mMyView.findViewById(ResourceUtils.getResourceId(
					getContext(), "id", "tv_private_version_new")).setVisibility(View.VISIBLE);
		} else {
			mMyView.findViewById(ResourceUtils.getResourceId(
					getContext(), "id", "tv_private_version_new")).setVisibility(View.GONE);
		}
	}

	/**
	 * Built on the current thread's Looper, so account lists sent from the file callback are
	 * handled there; returning false lets Handler.handleMessage run as well.
	 */
	public Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == UPDATE) {
				try {
					@SuppressWarnings("unchecked")
					List<AccountInfo> list = (List<AccountInfo>) msg.obj;
					String password = "";
					// No break: if several stored entries share the number, the last one's
					// password wins, and no match leaves an empty password.
					for (int i = 0; i < list.size(); i++) {
						if (TextUtils.equals(mMobile, list.get(i).getMobile()) ) {
							password = list.get(i).getPassword();
						}
					}
					AccountManager.getInstance().saveLoginResult(mBean,password, mMobile);
					AccountManager.getInstance().loadResourceId(getContext());
				} catch (Exception e) {
					AccountManager.getInstance().saveLoginResult(mBean,"", mMobile);
					AccountManager.getInstance().loadResourceId(getContext());
				}
			}
			return false;
		}
	});

	/**
	 * Password generated on each register attempt; onSuccess saves it only when the server reports
	 * a new registration.
	 */
	private String randomPwd;

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "reg_next_tv")) {
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.showToast(getContext(),"请先连接网络");
				return;
			}else {
				if(!check){
					ToastUtils.showToast(getContext(), "请勾选MG游戏用户协议");
					 return;
				 }
			
				// mMobile is shared with the response handlers, so it always holds the number from
				// the latest click.
				mMobile = mRegPhoneEt.getText().toString();
				if (TextUtils.isEmpty(mMobile) || !StringUtils.isPhoneNumberValid(mMobile)) {
					ToastUtils.showToast(getContext(), "手机号码为空或者格式不正确");
					return;
				}
				String code = mRegCodeEt.getText().toString().trim();
			
				randomPwd = getRandomPwd();
				mUsrMgr.mobileLoginRegister(getContext(), this, mMobile, code, randomPwd);
			}

		}else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "iv_back")) {
			// Only the exact value "accout_login" from setFrom goes back to the account login
			// view; anything else, null included, posts the other-ways event.
			if(TextUtils.equals(mFrom, "accout_login")){
				EventBus.getDefault().post(Event.CreateEvent(EventEnum.EVENT_MG_LOGIN));
			}else{
				EventBus.getDefault().post(Event.CreateEvent(EventEnum.EVENT_OTHER_WAY));
			}
		
		}else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "reg_mobile_code_tv")) {
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.showToast(getContext(), "请先连接网络");
				return;
			}
			mMobile = mRegPhoneEt.getText().toString();
			if (TextUtils.isEmpty(mMobile) || !StringUtils.isPhoneNumberValid(mMobile)) {
				ToastUtils.showToast(getContext(), "手机号码为空或者格式不正确");
				return;
			}else{
				mUsrMgr.requestNewMobileLoginCode(getContext(), this, mMobile);
			}
		
		}else if(v.getId()==ResourceUtils.getResourceId(getContext(),
				"id", "onekeyregin_holder_check_xieyi_iv")){
			if(check){
				check = false;
				mCheckXieyi.setImageResource(ResourceUtils.getResourceId(getContext(),
						"drawable", "mg_register_protocol_unchecked"));
			}else{
				check = true;
				mCheckXieyi.setImageResource(ResourceUtils.getResourceId(getContext(),
						"drawable", "mg_register_protocol_checked"));
			}
		}else if(v.getId()==ResourceUtils.getResourceId(getContext(),
				"id", "onekeyregin_holder_xieyi_tv")){
			
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.showToast(getContext(), "请先连接网络");
				return;
			}else{
				ProtocolActivity.launch(getContext(),
						AccountManager.getInstance().getProtocolUrl());
			}
			 
		}else if(v.getId()== ResourceUtils.getResourceId(getContext(),
				"id", "onekeyregin_holder_yinsi_tv")){ 
			mMyView.findViewById(ResourceUtils.getResourceId(
					getContext(), "id", "tv_private_version_new")).setVisibility(View.GONE);
			// Records the current privacy version after hiding the badge.
			PreferenceUtils.setPrivateVersionVis(
							getContext(),
							PreferenceUtils.getPrivateVersion(getContext()));
			ProtocolActivity.launch(getContext(),
			AccountManager.getInstance().getPrivacyUrl());
		}

	}

	@Override
	public void onSuccess(NetWorkAction action, NetResponse bean) {
		switch (action) {
		case EVENT_MOB_LOGIN_REG:
			if (bean.getCode() == 0) {
				mBean = bean;
				try {
					// action_type "reg" means the number was just registered, so the locally
					// generated randomPwd is its password; any other value means an existing
					// account whose password must be looked up.
					JSONObject object = new JSONObject(bean.getData().toString());
					if(object.has("action_type")&&object.get("action_type")!=null
							&&TextUtils.equals(object.getString("action_type"), "reg")){
						SdkTtClient.setRegister("mobile");
						
						// hand the new uid over to the anchor handler
						try {
							String id =  object.get("uid").toString();
							Message msg = new Message();
							msg.what = 3;
							msg.obj = id;
							if(BaseAnchorImpl.mHandler!=null){
								BaseAnchorImpl.mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							
						}
					
						AccountManager.getInstance().saveLoginResult(bean, randomPwd, mMobile);
						AccountManager.getInstance().loadResourceId(getContext());
					}else {
						// Memory first: a non-empty cached password is used at once, while an
						// empty or missing one falls back to the account file, and that path
						// finishes later in uiHandler.
						Map<String, AccountInfo> accounts = AccountManager.getInstance().getAccounts();
						String pass = "";
						if(accounts!=null&&accounts.get(mMobile)!=null){
							 pass = accounts.get(mMobile).getPassword();
							if (TextUtils.isEmpty(pass)) {
								getSdPhonePass();
							}else {
								AccountManager.getInstance().saveLoginResult(bean, pass, mMobile);
								AccountManager.getInstance().loadResourceId(getContext());
							}
							return;
						}else {
							getSdPhonePass();
						}
					}
				} catch (Exception e) {
					
				}
			} else {
				ToastUtils.showErrorToast(getContext(), bean.getMessage());
			}
			break;
		case EVENT_CHECK_MOBILE:
			if (bean.getCode() == 0) {
				// Passes the number and the server's state on to the security code view.
				String state = JsonParser.getString(bean.getData().toString(), "state");
				Event event = Event
						.CreateEvent(EventEnum.VIEW_PHONE_REGIN_SECURITY_CODE);
				event.params.put("phone", mMobile);
				event.params.put("state", state);
				EventBus.getDefault().post(event);
			} else {
				ToastUtils.showToast(getContext(), bean.getMessage());
			}
			break;
		case EVENT_NEW_MOB_LOGIN_CODE:
			if (bean.getCode() == 0) {
				// The countdown starts only after the server accepted the code request.
				showTimer();
			} else {
				ToastUtils.showErrorToast(getContext(), bean.getMessage());
			}
			break;
		}
	}
	public void setFrom(String from){
		this.mFrom = from;
	}
	
	public void showTimer(){
		mTvGetCode.setEnabled(false);
		// A 60 s countdown that ticks every second; the button stays disabled until onFinish
		// re-enables it.
		CountDownTimer timer = new CountDownTimer(1000*60, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				// The cast binds before the division: a tick at 59990 ms gives 59890/1000 = 59,
				// shown as "59s".
				int time = (int) (millisUntilFinished-100)/1000;
				StringBuffer buffer = new StringBuffer();
				buffer.append(time+"").append("s");
				mTvGetCode.setText(buffer);
			}
			
			@Override
			public void onFinish() {
				mTvGetCode.setText("重新获取");
				mTvGetCode.setEnabled(true);
			}
		};
		timer.start();
	}
	
	// reads the stored accounts and passes them to uiHandler
	private void getSdPhonePass(){
		AccountFileUtils.getAccounts(new AccountListCallback(){
			@Override
			public void callback(List<AccountInfo> accounts) {
				Message msg = new Message();
				msg.what = UPDATE;
				msg.obj = accounts;
				uiHandler.sendMessage(msg);
			}
		});
	}
	
	private String getRandomPwd(){
		String code = "";
		Random random = new SecureRandom();
		// Digits are joined as text, so leading zeros survive: 0,4,5,9,1,3 gives "045913".
		for (int i = 0; i < 6; i++) {
			int num = random.nextInt(10);
			code += num;
		}
		return code;
	}
}
