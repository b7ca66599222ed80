/*
 * Runs the login screen, showing one view holder at a time inside a container layout. On view
 * creation, initViews picks where to start: verify a saved uid and token, log in automatically
 * when only one account is stored, look up the account last used on the device, or show the login
 * page. Account-file callbacks post messages to uiHandler instead of switching holders themselves.
 * Later, onEventMainThread switches holders on view events, and onSuccess reacts to network
 * results. switchHolder builds each new holder and keeps mHolderType and mLayoutHolder in step.
 */
package com.ralvinex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draritia.event.Event;
import com.draritia.event.EventBus;
import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.AccountInfo;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.holder.XYFindPwdGetCodeHolder;
import com.ralvinex.holder.XYFindPwdResetHolder;
import com.ralvinex.holder.XYLayoutHolder;
import com.ralvinex.holder.XYLoginHolder;
import com.ralvinex.holder.XYLoginLoadingHolder;
import com.ralvinex.holder.XYMgAccountLoginHolder;
import com.ralvinex.holder.XYMgReginHolder;
import com.ralvinex.holder.XYOneKeyReginHolder;
import com.ralvinex.holder.XYPhoneReginHolder;
import com.ralvinex.holder.XYPhoneReginSecurityCodeHolder;
import com.ralvinex.holder.XYReginSuccessHolder;
import com.ralvinex.holder.XYResetPwdConfirmHolder;
import com.ralvinex.holder.XYSelectLoginTypeHolder;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.ResultCallback;
import com.ralvinex.utils.AccountFileUtils;
import com.ralvinex.utils.AccountListCallback;
import com.ralvinex.utils.HolderType;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;
import com.xy.xypay.utils.SdkTtClient;

import java.util.List;

/**
 * Implements ResultCallback so that each AccountManager request can pass this fragment, and every
 * result comes back through onSuccess.
 */
public class LoginFragment extends Fragment implements ResultCallback<NetResponse>{

	LinearLayout mLayoutMain;
	
	//当前正在用的holder类型
	private HolderType mHolderType;
	/**
	 * Holder whose views are currently in mLayoutMain; null before the first switch and after
	 * onDestroy.
	 */
	private XYLayoutHolder mLayoutHolder;
	
	private static final int GOLOGINTYPE = 100;//本地有账号，进入登陆页面
	private static final int EQUIP = 200;// 通过设备获取刚刚玩过的用户名，看界面是显示选择登陆页面还是登陆页面
	private static final int DOLOGIN = 300;//登陆
	
	private Context mContext;
	boolean hasQuickLogin = false;//是否有快速登陆
	/**
	 * mAccount and mPwd are filled by the DOLOGIN message so that a later successful
	 * EVENT_ACCOUNT_LOGIN result can save these same credentials.
	 */
	String mAccount = "";
	String mPwd = "";
	private boolean isChangeAccount = false;//是否由切换账号状态进入登录界面
	
	/**
	 * The path depends first on the in-memory account count and then on the account file. For
	 * example, with memory empty and two accounts on file, GOLOGINTYPE shows LOGIN. With one
	 * account in memory, no account switch and one on file, DOLOGIN logs in with it. With no
	 * account on file, EQUIP queries the device.
	 */
	private void getAccountList(){
		if(AccountManager.getInstance().getAccounts().size() == 0){//本地没账号
			AccountFileUtils.getAccounts(new AccountListCallback(){
				@Override
				public void callback(List<AccountInfo> localAccounts) {
					Message msg;
					if(localAccounts.size() > 0){//本地有账号，进入登陆页面
						msg = new Message();
						msg.what = GOLOGINTYPE;
						msg.obj = null;
					}else{//本地没有账号，发消息，查当前设备最近玩过的那个账号
						msg = new Message();
						msg.what = EQUIP;
						msg.obj = null;
					}
					uiHandler.sendMessage(msg);
				}
			});	
		}else{//本地有账号，进游戏选账号界面
			// Quick login is off on this path, so any LOGIN_TYPE holder built later starts without
			// it.
			hasQuickLogin = false;
			//没有切换账号登录又只有一个账号，直接登录，否则进入账号选择界面，支持切换账号登录
			if(isChangeAccount || AccountManager.getInstance().getAccounts().size() != 1){
				switchHolder(HolderType.LOGIN);
			} else {
				AccountFileUtils.getAccounts(new AccountListCallback() {
					@Override
					public void callback(List<AccountInfo> localAccounts) {
						if(localAccounts.size() == 1){
							Message msg = new Message();
							msg.what = DOLOGIN;
							msg.obj = localAccounts.get(0);
							uiHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = EQUIP;
							msg.obj = null;
							uiHandler.sendMessage(msg);
						}
					
					}
				});
			}
			
		}
	}
	
	/**
	 * 生成did
	 */
	private String getUniqDid() {
		// Prefixes the current time in milliseconds with "A"; for example, 12345 ms gives
		// "A12345".
		return "A" + System.currentTimeMillis();
	}
	
	private void showLastLoginHistory(){
		String uid = PreferenceUtils.getUid(getActivity());
        String token = PreferenceUtils.getToken(getActivity());
        // Without both a stored uid and a token, nothing can be verified, so it falls back to the
        // local account list.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            getAccountList();
            return;
        }
        SdkTtClient.setUserUniqueId(uid);
		// The answer arrives in onSuccess as EVENT_CHECK_LOGIN.
		AccountManager.checkLogin(this);
	}
	
	/**
	 * 切换holder显示
	 */
	final void switchHolder(HolderType type) {
		// Asking for the type already shown keeps the existing holder, so setters called right
		// after a switch act on that holder.
		if (mHolderType == type) {
			return;
		}
		// The old holder is removed before a new one is built, so the container holds only one
		// holder's views.
		if (mLayoutHolder != null) {
			mLayoutHolder.removeViewHolder();
			mLayoutHolder = null;
		}
		
		switch (type) {
		case LOGIN://登陆页面
			mLayoutHolder = new XYLoginHolder(this.mContext);
			break;
		case ONE_KEY_REGIN://一键注册
			mLayoutHolder = new XYOneKeyReginHolder(this.mContext);
			break;
		case PHONE_REGIN://手机号获取验证码注册
			mLayoutHolder = new XYPhoneReginHolder(this.mContext);
			break;
		case PHONE_REGIN_SECURITY_CODE://手机验证码页面
			mLayoutHolder = new XYPhoneReginSecurityCodeHolder(this.mContext);
			break;
		case FIND_PWD_GET_CODE://找回密码获取验证码
			mLayoutHolder = new XYFindPwdGetCodeHolder(this.mContext);
			break;
		case FIND_PWD_RESET://重置密码
			mLayoutHolder = new XYFindPwdResetHolder(this.mContext);
			break;
		case REGIN_SUCCESS://注册成功
			mLayoutHolder = new XYReginSuccessHolder(this.mContext);
			break;
		case LOGIN_LOADING:// 登陆中，进度条
			mLayoutHolder = new XYLoginLoadingHolder(this.mContext);
			break;
		case LOGIN_TYPE://选择登陆方式
			// hasQuickLogin is read only here at build time, so callers must set it before
			// switching to LOGIN_TYPE.
			mLayoutHolder = new XYSelectLoginTypeHolder(this.mContext, hasQuickLogin);
			break;
		case MG_ACCOUNT_LOGIN:
			mLayoutHolder = new XYMgAccountLoginHolder(this.mContext);
			break;
		case MG_ACCOUNT_REGISTER:
			mLayoutHolder = new XYMgReginHolder(this.mContext);
			break;
		case MG_RESET_CONFIRM:
			mLayoutHolder = new XYResetPwdConfirmHolder(this.mContext);
		default:
			break;

		}
		// The type is recorded only when a holder was actually built.
		if (mLayoutHolder != null) {
			mLayoutHolder.fillViewHolder(this.mLayoutMain);
			mHolderType = type;
		}
	}
	
	void initViews(){
		// A non-empty change-account preference marks entry from an account switch. It is cleared
		// right away so the next start is not treated the same way, and the SDK user id is reset.
		isChangeAccount = !TextUtils.isEmpty(PreferenceUtils.getHasChangeAccount(getActivity()));
		if(isChangeAccount) {
			PreferenceUtils.setHasChangeAccount(getActivity(), "");
			SdkTtClient.setUserUniqueId(null);
		}
		AccountManager.getInstance().reportUpgrade();
		// The saved token is checked only when the network is up and the user is not switching
		// accounts; otherwise the local account list decides.
		if (NetworkUtils.isNetworkAvailable(getActivity()) && !isChangeAccount) {
			showLastLoginHistory();// 用保存的token验证登录
		} else {
			getAccountList();// 选账号页面
		}
		// The did is generated only once, then kept in preferences.
		if(TextUtils.isEmpty(PreferenceUtils.getDid(getActivity()))){
			PreferenceUtils.setDid(getActivity(), getUniqDid());
		}
		// Registration is paired with unregister in onDestroy; events reach onEventMainThread.
		EventBus.getDefault().register(this);
	}

	/**
	 * 处理handler
	 */
	public Handler uiHandler = new Handler(new Handler.Callback()
	{
		// Returning false lets the Handler's own handleMessage run as well.
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case GOLOGINTYPE:
				hasQuickLogin = false;
				switchHolder(HolderType.LOGIN);
				break;
			case EQUIP:
				AccountManager.getInstance().getUnameByEquip(LoginFragment.this);
				break;
			case DOLOGIN:
                // Only the DOLOGIN sender sets obj, always to the single stored account.
                AccountInfo accountInfo = (AccountInfo) msg.obj;
                mAccount = accountInfo.getUsername();
                mPwd = accountInfo.getPassword();
                AccountManager.getInstance().accountLogin(LoginFragment.this, accountInfo.getUsername(), accountInfo.getPassword(), "", "");
                break;
			default:
				break;
			}
			return false;
		}
		
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(ResourceUtils.getResourceId(getActivity(), "layout",
				"xy_login_fragment"), container, false);
		mLayoutMain = (LinearLayout) layout.findViewById(ResourceUtils
					.getResourceId(getActivity(), "id",
					"login_fragment_main_layout"));
		// mContext must be set before initViews, because switchHolder builds holders with it and
		// initViews can switch straight away.
		mContext = getActivity();
		this.initViews();
		return layout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLayoutHolder != null) {
			mLayoutHolder.removeViewHolder();
			mLayoutHolder = null;
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Each case first switches the holder, then passes event params into it when the holder has
	 * the expected class.
	 */
	public void onEventMainThread(Event event) {
		switch (event.id) {
		// 切换界面
		case VIEW_LOGIN:
			this.switchHolder(HolderType.LOGIN);
			return;
		// A missing "state" param gives null, which the holder treats as its default.
		case VIEW_PHONE_REGIN:
			this.switchHolder(HolderType.PHONE_REGIN);
			// The instanceof check also covers mLayoutHolder being null when no holder was built.
			if (mLayoutHolder instanceof XYPhoneReginHolder) {
				((XYPhoneReginHolder) this.mLayoutHolder)
						.setFrom((String) event.params.get("state"));
			}
			break;
		case VIEW_PHONE_REGIN_SECURITY_CODE:
			
			this.switchHolder(HolderType.PHONE_REGIN_SECURITY_CODE);
			// phone and state are converted with toString, so both params must be present or a
			// NullPointerException is thrown.
			if (mLayoutHolder instanceof XYPhoneReginSecurityCodeHolder) {
				((XYPhoneReginSecurityCodeHolder) this.mLayoutHolder)
				.setRegMobile(event.params.get("phone").toString(), event.params.get("state").toString());
			}
			return;
		case VIEW_ONE_KEY_REGIN:
			this.switchHolder(HolderType.ONE_KEY_REGIN);
			return;
		case VIEW_REGIN_SUCCESS:
			switchHolder(HolderType.REGIN_SUCCESS);
			if (mLayoutHolder instanceof XYReginSuccessHolder) {
				((XYReginSuccessHolder) this.mLayoutHolder).showAccountPwdInfo(event.params.get("account").toString(), event.params.get("pwd").toString());
			}
			break;
		case VIEW_FIND_PWD_GET_CODE:
			switchHolder(HolderType.FIND_PWD_GET_CODE);
			if (mLayoutHolder instanceof XYFindPwdGetCodeHolder) {
				((XYFindPwdGetCodeHolder) this.mLayoutHolder).setFrom((String) event.params.get("state"));
			}
			break;
		case VIEW_FIND_PWD_RESET:
			switchHolder(HolderType.FIND_PWD_RESET);
			if (mLayoutHolder instanceof XYFindPwdResetHolder) {
				((XYFindPwdResetHolder) this.mLayoutHolder)
				.setPhone(event.params.get("phone").toString()
				,event.params.get("account").toString());
			}
			break;
		case EVENT_OTHER_WAY:
			this.switchHolder(HolderType.LOGIN_TYPE);
			return;
		case EVENT_MG_LOGIN:
			this.switchHolder(HolderType.MG_ACCOUNT_LOGIN);
			// The account is passed on only when present and non-empty; otherwise the holder keeps
			// its own value.
			if(this.mLayoutHolder instanceof XYMgAccountLoginHolder && event.params.get("account") != null
					&& !TextUtils.isEmpty(event.params.get("account").toString())){
				((XYMgAccountLoginHolder)mLayoutHolder).updateAccount(event.params.get("account").toString());
			}
			break;
		case EVENT_MG_REGISTER:
			this.switchHolder(HolderType.MG_ACCOUNT_REGISTER);
			break;
		case EVENT_RESET_CONFIRM:
			this.switchHolder(HolderType.MG_RESET_CONFIRM);
			break;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSuccess(NetWorkAction action, NetResponse response) {
		switch(action){
		
			case EVENT_CHECK_LOGIN://验证token
				// Code 0 means the saved token is valid and resources are loaded; any other code
				// falls back to the login page.
				if(response.getCode() == 0){
					AccountManager.getInstance().loadResourceId(getActivity());
				}else{
					switchHolder(HolderType.LOGIN);
				}
				break;
			case EVENT_ACCOUNT_LOGIN:
				if(response.getCode() == 0){//登陆成功
					// mPwd and mAccount come from the DOLOGIN message that started this request.
					AccountManager.getInstance().saveLoginResult(response, mPwd, mAccount);
					AccountManager.getInstance().loadResourceId(getActivity());
				}else{
					switchHolder(HolderType.LOGIN);
					ToastUtils.showToast(getActivity(), response.getMessage());
				}
				break;
			case EVENT_GET_UNAME_BY_EQUIP:
				// Codes 0 and 2 both lead to the plain login page; any other code, such as 1,
				// turns quick login on. The flag is set before switching because
				// XYSelectLoginTypeHolder reads it in its constructor.
				if(response.getCode() != 0 && response.getCode() != 2){//有快速登陆，进入选择登陆方式页面
					hasQuickLogin = true;
					switchHolder(HolderType.LOGIN_TYPE);
				}else{//以账号登陆进入登陆界面
					hasQuickLogin = false;
					switchHolder(HolderType.LOGIN);
				}
				break;
		}
	}
}
