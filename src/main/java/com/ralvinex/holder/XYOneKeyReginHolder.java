/*
 * Runs a quick-registration screen. fillViewHolder inflates the layout into the parent and calls
 * initUI, which wires the click handlers and, if the network is up, asks AccountManager for a
 * random login. The suggested username and a locally made password are shown in display views,
 * while the user types the real account and password into the edit fields. The finish button
 * checks the input and calls accountRegister. Both replies return through onSuccess, keyed by
 * NetWorkAction. A successful registration stores the credentials and posts VIEW_REGIN_SUCCESS on
 * the EventBus.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;
import com.xy.xypay.utils.SdkTtClient;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 类描述:快速注册
 *
 */
public class XYOneKeyReginHolder extends XYLayoutHolder implements OnClickListener{
	private TextView mGameName;
	private TextView mGameAccount;
	private TextView mGamePwd;
	private EditText mEditAccount;
	private EditText mEditPwd;
	private TextView mTvBackLogin;
	private TextView mTvXieyi;
	private ImageView mCheckXieyi;
	/**
	 * Starts true, so the agreement counts as accepted until the icon is tapped. onClick toggles
	 * it, and the finish-button guard reads it.
	 */
	private boolean check = true;
	private Button mBtnFinishRegin;


	public XYOneKeyReginHolder(Context context) {
		super(context);
	}


	/**
	 * Returns the plain decimal form of a value from 0 to 999999, with no zero padding, so it has
	 * one to six digits. For example, 4071 gives "4071".
	 */
	private String getRandomPwd(){
		 Random random = new SecureRandom();
		 return ""+random.nextInt(1000000);

	}

	@Override
	public void fillViewHolder(ViewGroup parentView) {
		mParentView = parentView;
		// With a null root, the layout's own root params are not applied, so the match-parent
		// params below are what size the view in the parent.
		mMyView = mInflater.inflate(ResourceUtils.getResourceId(getContext(),"layout","xy_holder_one_key_regin"), null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mParentView.addView(mMyView,lp);
		// initUI looks views up in mMyView, so it only works after the inflate above.
		initUI();
	}

	@Override
	protected void initUI() {
		mGameName = (TextView)mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "game_name_tv"));
		mGameAccount = (TextView)mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "game_account_tv"));
		mGamePwd = (TextView)mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "game_pwd_tv"));
		mEditAccount = (EditText)mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "xy_reg_account_et"));
		mEditPwd = (EditText)mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "xy_reg_pwd_et"));
		mCheckXieyi = (ImageView)mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_check_xieyi_iv"));
		mCheckXieyi.setOnClickListener(this);
		mTvBackLogin = (TextView)mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_return_login_tv"));
		mTvBackLogin.setOnClickListener(this);
		mTvXieyi = (TextView)mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_xieyi_tv"));
		mTvXieyi.setOnClickListener(this);
		mBtnFinishRegin = (Button)mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_finish_regin_btn"));
		mBtnFinishRegin.setOnClickListener(this);

		// Listeners are already attached at this point. Only the random-login request is skipped
		// when offline, which leaves the display views as the layout defines them.
		if(!NetworkUtils.isNetworkAvailable(getContext())){
			ToastUtils.showMessage(getContext(), "请先连接网络");
			return;
		}
		// The holder is passed as the callback, and its EVENT_GET_RANDOM_LOGIN case in onSuccess
		// handles the reply.
		AccountManager.getInstance().getRandomLogin(this);

	}

	@Override
	public void onClick(View v) {
		// Resource ids are looked up by name on every click and compared with the clicked view's
		// id.
		if(v.getId() == ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_return_login_tv")){
			EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_LOGIN));
		}else if(v.getId() == ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_finish_regin_btn")){
			// The account is trimmed but the password is not, so any space in the password is
			// caught by the next check. An all-space password therefore gets the format message
			// rather than the empty message.
			String account =mEditAccount.getText().toString().trim();
			String passwd =mEditPwd.getText().toString();
			if(passwd.contains(" ")||passwd.contains("  ")){
				ToastUtils.showToast(getContext(), "密码不符合要求 请输入数字或字母");
				return;
			}
			if(account.equals("") || passwd.equals("")){
				ToastUtils.showToast(getContext(), "账号或密码为空");
				return;
			}
			if(!check){
				ToastUtils.showToast(getContext(), "注册协议未选中");
				return;
			}
			if(!NetworkUtils.isNetworkAvailable(getContext())){
				ToastUtils.showMessage(getContext(), "请先连接网络");
				return;
			}
			// The outcome arrives in onSuccess under EVENT_PWD_REG.
			AccountManager.getInstance().accountRegister(this,account,passwd);

		}else if(v.getId() == ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_xieyi_tv")){
			if(!NetworkUtils.isNetworkAvailable(getContext())){
				ToastUtils.showMessage(getContext(), "请先连接网络");
				return;
			}
			ProtocolActivity.launch(getContext(), AccountManager.getInstance().getProtocolUrl());
		}else if(v.getId() == ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_check_xieyi_iv")){
			// The flag and the icon are flipped together so the picture always matches what the
			// finish button will check.
			if(check){
				check = false;
				mCheckXieyi.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "protocol_unchecked"));
			}else{
				check = true;
				mCheckXieyi.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "protocol_checked"));
			}
		}
	}

	@Override
	public void onSuccess(NetWorkAction netAction, NetResponse netResponse) {
		switch (netAction) {
		case EVENT_GET_RANDOM_LOGIN:
			if (netResponse.getCode() == 0) {
				String username = "";
				try {
					JSONObject object = new JSONObject(netResponse.getData().toString());
					// If parsing fails, username stays empty and still overwrites the account view.
					username = object.getString("username");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mGameAccount.setText(username);
				// Only the username comes from the server; the shown password is generated here
				// with each reply.
				mGamePwd.setText(getRandomPwd());
			} else {
				ToastUtils.showToast(getContext(), netResponse.getMessage());
			}
			break;
		case EVENT_PWD_REG:
			// The password is read again from the field when the reply arrives. If the field is
			// now empty, the success path is skipped and the server message is shown instead.
			String pwd = mEditPwd.getText().toString().trim();
			if (netResponse.getCode() == 0 && !StringUtils.isEmpty(pwd) ) {
				AccountManager accountManager = AccountManager.getInstance();
				try {
					JSONObject object = new JSONObject(netResponse.getData().toString());

					String uid = object.get("uid").toString();
					// The uid is read as a generic value and turned into a string, so a numeric
					// reply like 12345.0 is cut to "12345" before use.
					if(uid.contains(".")){
					    uid = uid.substring(0,uid.indexOf("."));
					}
					SdkTtClient.setUserUniqueId(uid);
					String token = object.getString("token");
					String username = object.getString("username");
					PreferenceUtils.setUid(BaseAnchorImpl.sAppContext, uid);
					PreferenceUtils.setToken(BaseAnchorImpl.sAppContext, token);
					PreferenceUtils.setUserName(BaseAnchorImpl.sAppContext, username);
					// A missing or null idcard stores 0, so a value saved for an earlier account does
					// not carry over.
					if(!object.isNull("idcard")){
					    PreferenceUtils.setIdCard(BaseAnchorImpl.sAppContext, object.getInt("idcard"));
					}else{
					    PreferenceUtils.setIdCard(BaseAnchorImpl.sAppContext, 0);
					}

					// The second field is stored as an empty string. The password saved is the
					// trimmed text from the field.
					AccountInfo accountInfo = new AccountInfo(uid, "",pwd,token, username);
					accountManager.saveAccount(accountInfo);
					AccountFileUtils.saveAccountToFile(accountInfo);

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast(getContext(), "注册失败");
					// Leaves the switch, which skips the success toast and the event, so no
					// partial success is announced.
					break;
				}

				// Reached only when the reply was read and the account saved.
				ToastUtils.showToast(getContext(), "注册成功");
				Event event = Event.CreateEvent(EventEnum.VIEW_REGIN_SUCCESS);
				// The field contents are put in as Editable objects, and the account here is not
				// trimmed, unlike the one sent to register.
				event.params.put("account", mEditAccount.getText());
				event.params.put("pwd", mEditPwd.getText());
				EventBus.getDefault().post(event);

			} else {
				ToastUtils.showToast(getContext(), netResponse.getMessage());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * No messages are handled; the body is empty.
	 */
	@Override
	public void updataViewHolder(Message msg) {

	}
}
