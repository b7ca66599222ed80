/*
 * Second step of password recovery: inflates a layout that fills its parent, wires the
 * new-password field and its buttons to one click handler, and sends the reset request through
 * AccountManager with this holder as the callback. setPhone must be called after fillViewHolder,
 * because it writes to a view found in initUI. It must also be called before submitting, since the
 * phone and verification code it stores go out with the new password. onSuccess handles the reset
 * reply by saving login data and loading resources, and echoes the server message for a
 * re-requested code. showTimer locks the re-request button for a 60-second countdown, and moves to
 * the login or code-request views are posted as EventBus events.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritia.event.Event;
import com.draritia.event.EventBus;
import com.draritia.event.EventEnum;
import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.JsonParser;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.Logger;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

/**
 * 找回密码第二步(输入新密码)
 *
 */
public class XYFindPwdResetHolder extends XYLayoutHolder implements View.OnClickListener{
    private EditText mEditNewPwd;
    private String mPhone = null;
    private Button mBtnRestPwd;
    private TextView mTvBackLogin;
    private String mCode;
    private EditText mEditSecurityCode;
    TextView mTvReget;
    private TextView mFindPwdMobile;
	/**
	 * Whether the new password is currently shown as plain text; it starts false, so the first tap
	 * on the eye icon switches to the visible input type.
	 */
	private boolean isVisible = false;
	private ImageView mImageEye;

    public XYFindPwdResetHolder(Context context) {
        super(context);
    }

    /**
     * Must run before any other method here touches a view: initUI, called last, assigns every
     * view field, and they stay null until then.
     */
    @Override
    public void fillViewHolder(ViewGroup parentView) {
        this.mParentView = parentView;
        mMyView = mInflater.inflate(ResourceUtils.getResId(getContext(), "layout",
                "xy_holder_find_pwd_reset"), null);

        ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mParentView.addView(mMyView, vl);
        initUI();
    }

    @Override
    protected void initUI() {
        // Views are looked up by name through ResourceUtils, so each string must match an id in
        // the inflated layout resource.
        mEditNewPwd = (EditText) mMyView.findViewById(ResourceUtils.getResId(getContext(),
                "id", "xy_reg_account_et"));
        mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "reg_next_tv"))
                .setOnClickListener(this);
        mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "iv_back"))
        .setOnClickListener(this);
        mFindPwdMobile = (TextView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "find_pwd_account_tv"));
        mImageEye = (ImageView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "mg_reset_pwd_eye"));
        mImageEye.setOnClickListener(this);
        mTvReget = (TextView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "findpwdreset_holder_reget_btn"));
        mTvReget.setOnClickListener(this);
        mTvBackLogin = (TextView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "finpwdreset_holder_backlogin_btn"));
        mTvBackLogin.setOnClickListener(this);
    }

    @Override
    public void updataViewHolder(Message parameter) {

    }

    @Override
    public void onClick(View v) {
        // Each branch compares against an id resolved at click time and returns, so at most one
        // action runs per click.
        if (v.getId() == ResourceUtils.getResId(getContext(), "id", "reg_next_tv")) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showToast(getContext(), "请先连接网络");
                return;
            }

            String newPwd = mEditNewPwd.getText().toString();
            // An empty password or one with any space is rejected before a network call; otherwise
            // the reset uses mPhone and mCode as left by setPhone.
            if(TextUtils.isEmpty(newPwd) || newPwd.contains(" ") || newPwd.contains("  ")) {
                ToastUtils.showMessage(getContext(), "密码不符合要求 请输入数字或字母");
			} else {
				AccountManager.getInstance().resetMobPassword(this, mPhone, mCode, newPwd);
			}
            return;
        }
        if (v.getId() == ResourceUtils.getResId(getContext(), "id", "findpwdreset_holder_reget_btn")) {
        	// Re-requesting a code needs the phone from setPhone; while it is still null, only an
        	// error is logged.
        	if(mPhone != null){
		        if (!NetworkUtils.isNetworkAvailable(getContext())) {
		            ToastUtils.showToast(getContext(), "请先连接网络");
		            return;
		        }
		        AccountManager.getInstance().requestFindPwdCode(this, mPhone);  
        	} else {
        		Logger.e("get the phone error");
        	}
            return;
        }
        if (v.getId() == ResourceUtils.getResId(getContext(), "id", "finpwdreset_holder_backlogin_btn")) {
        	// Screen changes are posted as events, leaving the actual view switch to whatever
        	// subscribes to them.
        	EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_LOGIN));
            return;
        }
        if (v.getId() == ResourceUtils.getResId(getContext(), "id", "iv_back")) {
        	EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_FIND_PWD_GET_CODE));
            return;
        }
        
        // Toggling swaps both the icon and the input type: the visible-password type shows the
        // characters, and the password type masks them.
        if (v.getId() == ResourceUtils.getResId(getContext(), "id", "mg_reset_pwd_eye")) {
			if (isVisible == true) {
				isVisible = false;
				mImageEye.setBackgroundResource(ResourceUtils.getResId(getContext(), "drawable", "mg_login_eye_close"));
				mEditNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				isVisible = true;
				mImageEye.setBackgroundResource(ResourceUtils.getResId(getContext(), "drawable", "mg_login_eye_open"));
				mEditNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
		}
    }

	@Override
    public void onSuccess(NetWorkAction action, NetResponse response) {
        // Only the reset and code-request actions are handled; any other action passes through the
        // switch with no effect.
        switch (action) {
            case EVENT_FIND_PWD_RESET:
                // Code 0 means success: the login result is saved with the trimmed new password,
                // resource ids are loaded, and no message is shown. Any other code shows the
                // server's message.
                if (response.getCode() == 0) {
                    String pwd = mEditNewPwd.getText().toString().trim();
                    // The username is read from the "username" key of the response data's JSON
                    // text.
                    String userName = JsonParser.getString(response.getData().toString(), "username");
                    AccountManager.getInstance().saveLoginResult(response, pwd, userName);
                    AccountManager.getInstance().saveLoginResult(response, pwd, mPhone);
                    AccountManager.getInstance().loadResourceId(getContext());
                    return;
                }
               ToastUtils.showMessage(getContext(), response.getMessage());
                break;
            case EVENT_FIND_PWD_GET_CODE:
                ToastUtils.showMessage(getContext(), response.getMessage());
                break;
        }
    }

    public void setPhone(String phone, String code) {
        mPhone = phone;
        mCode = code;
        mFindPwdMobile.setText(phone);
    }
    
    public void showTimer()
	{
		
		mTvReget.setEnabled(false);
		mTvReget.setTextColor(getContext().getResources().getColor(ResourceUtils.getResId(getContext(), "color", "gray")));
		
		// 60000 ms in total with a tick every 1000 ms, so the label counts down about 60 times
		// before onFinish re-enables the button.
		CountDownTimer timer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// compute remain seconds
				int ss = (int)(millisUntilFinished - 100)/1000;
				StringBuffer b=new StringBuffer().append(ss).append("s");
				mTvReget.setText(b);
			}
			
			@Override
			public void onFinish() {
				// Restores the label, the enabled state and the colour so the user can ask for a
				// new code again.
				mTvReget.setText("重新获取");
				mTvReget.setEnabled(true);
				mTvReget.setTextColor(getContext().getResources().getColor(ResourceUtils.getResId(getContext(), "color", "yellow")));
			}
		};
		timer.start();
	}
}
