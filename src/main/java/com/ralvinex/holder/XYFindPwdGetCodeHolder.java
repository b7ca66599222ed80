/*
 * Runs a two-step password recovery screen: request a code for a phone number, then check the
 * phone and code together. fillViewHolder must run first, since it inflates the layout into the
 * parent and initUI binds the fields and click handlers. Requests go through AccountManager with
 * this holder as listener. onSuccess either starts a 60-second resend countdown or posts a
 * VIEW_FIND_PWD_RESET event carrying the saved phone and code. Other buttons post EventBus events
 * to switch views or open HelpActivity, with the back target chosen by setFrom.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draritia.event.Event;
import com.draritia.event.EventBus;
import com.draritia.event.EventEnum;
import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.ui.HelpActivity;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.ToastUtils;

/** 
 *
 * 找回密码 holder
 */
public class XYFindPwdGetCodeHolder extends XYLayoutHolder implements View.OnClickListener {
	private EditText mPhoneEt;

	private EditText mCodeEt;

	/**
	 * Not private; the countdown in showTimer disables it and rewrites its text each second.
	 */
	TextView mTvGetCode;

	private Button mBtnVerifyId;

	private TextView mTvOtherWay;

	private TextView mTvBackLogin;

	/**
	 * Saved when the next step is tapped and read later in onSuccess, so the reset event carries
	 * the values that were checked even if the fields change meanwhile.
	 */
	private String mPhone;
    private String mCode;
    /**
     * Compared with "1" on back; null, when setFrom was never called, counts as not equal.
     */
    private String mFrom;
	private EditText mEditPhone;

	public XYFindPwdGetCodeHolder(Context context) {
		super(context);
	}

	@Override
    public void fillViewHolder(ViewGroup parentView) {

		this.mParentView = parentView;
		// Inflating with a null root drops the layout's own root params, so explicit MATCH_PARENT
		// params are supplied when it is added.
		mMyView = mInflater.inflate(
                ResourceUtils.getResourceId(getContext(), "layout", "xy_holder_find_pwd_get_code"), null);

		ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.mParentView.addView(mMyView, mLayoutParams);

		initUI();
	}

	@Override
	protected void initUI() {


        mPhoneEt = (EditText) mMyView.findViewById(ResourceUtils.getResourceId(
                getContext(), "id", "xy_reg_account_et"));

        mCodeEt = (EditText) mMyView.findViewById(ResourceUtils.getResourceId(
                getContext(), "id", "xy_reg_mobile_et"));

        mTvGetCode = (TextView) mMyView.findViewById(ResourceUtils.getResourceId(
                getContext(), "id", "reg_mobile_code_tv"));
        mTvGetCode.setOnClickListener(this);
		
		mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "reg_next_tv")).setOnClickListener(this);
		mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "iv_back")).setOnClickListener(this);
		mTvBackLogin = (TextView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "findpwd_holder_return_login_tv"));
		mTvBackLogin.setOnClickListener(this);
		mTvOtherWay = (TextView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "findpwd_holder_other_way_find_tip_tv"));
		mTvOtherWay.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {
		// 找回密码 获取验证码
		if (v.getId() == ResourceUtils.getResourceId(getContext(), "id",
				"reg_mobile_code_tv")) {
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.show(getContext(), "请先连接网络");
				return;
			}

			// Trimmed first, so surrounding spaces do not fail the phone check.
			String phone = mPhoneEt.getText().toString().trim();
			if (!StringUtils.isPhoneNumberValid(phone)) {
				ToastUtils.showLong(getContext(), "手机号码为空或者格式不正确");
				return;
			}

			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.show(getContext(), "请先连接网络");
				return;
			}
			
			AccountManager.getInstance().requestFindPwdCode(this, phone);

		} else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "findpwd_holder_return_login_tv")) {
		// 返回登陆按钮
			EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_LOGIN));
		} else if (v.getId() == ResourceUtils.getResourceId(getContext(), "id", "findpwd_holder_other_way_find_tip_tv")) {
			// 客服
			Intent intent = new Intent(getContext(), HelpActivity.class);
            getContext().startActivity(intent);
		}
		
		else if(v.getId() == ResourceUtils.getResourceId(getContext(), "id", "reg_next_tv")) {
			
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastUtils.show(getContext(), "请先连接网络");
				return;
			}
            mPhone = mPhoneEt.getText().toString().trim();
			mCode = mCodeEt.getText().toString().trim();
			if (!StringUtils.isPhoneNumberValid(mPhone)) {
				ToastUtils.showLong(getContext(), "手机号码为空或者格式不正确");
				return;
			}
			if (TextUtils.isEmpty(mCode)) {
				ToastUtils.showLong(getContext(), "请输入验证码");
				return;
			}
			
			// The reply is handled in onSuccess under EVENT_CHECK_PWD_CODE, using mPhone and mCode
			// as they were sent.
			AccountManager.getInstance().checkPwdCode(this, mPhone,mCode);
		} else if(v.getId() == ResourceUtils.getResourceId(getContext(), "id", "iv_back")) {
			// An mFrom of "1" returns to VIEW_LOGIN; any other value, including null, posts
			// EVENT_MG_LOGIN.
			if(TextUtils.equals(mFrom, "1")){
				EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_LOGIN));
			} else {
                EventBus.getDefault().post(Event.CreateEvent(EventEnum.EVENT_MG_LOGIN));
			}
		}
	}

	@Override
	public void updataViewHolder(Message msg) {
		
	}

	@Override
	public void onSuccess(NetWorkAction action, NetResponse response) {
		switch(action) {
		case EVENT_FIND_PWD_GET_CODE:
			// The message is shown for every result, but only code 0 starts the countdown, so a
			// failed request leaves the button usable.
			ToastUtils.showLong(getContext(), response.getMessage());
			if(response.getCode() == 0) {
				showTimer();
			}
			break;
		case EVENT_CHECK_PWD_CODE:
			if(response.getCode() == 0) {
				Event event = Event.CreateEvent(EventEnum.VIEW_FIND_PWD_RESET);
				event.params.put("phone", mPhone);
                event.params.put("account", mCode);
				EventBus.getDefault().post(event);
			} else {
				// On a non-zero code the view stays and only the server message is shown.
				ToastUtils.showLong(getContext(), response.getMessage());
			}
			break;
		default:
			break;
		}
	}

    public void setFrom(String from){
        mFrom = from;
    }

	public void showTimer(){
		//首先把按钮设置至不可点击
		mTvGetCode.setEnabled(false);
		// Runs 60 seconds with a tick about each second; the button stays disabled until onFinish.
		CountDownTimer timer = new CountDownTimer(60000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The cast applies before the division, so 100 ms is taken off and the result is
				// truncated to whole seconds. At 59998 ms left this gives 59898 / 1000 = 59 and
				// shows 59s; at 1000 ms it shows 0s.
				int count=(int)(millisUntilFinished-100)/1000;
				StringBuffer sb=new StringBuffer();
				sb.append(count).append("s");
				mTvGetCode.setText(sb);
			}

			@Override
			public void onFinish() {
				// Re-enables the button so that a new code can be requested.
				mTvGetCode.setText("重新获取");
				mTvGetCode.setEnabled(true);
			}
		};
		timer.start();
	}
}
