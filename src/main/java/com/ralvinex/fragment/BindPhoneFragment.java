/*
 * Runs an Android screen that binds a phone number to the account: the user requests a
 * verification code for a number, then submits the number and code. Clicks check the input and
 * call AccountManager, whose replies arrive in onSuccess keyed by the NetWorkAction. A
 * sixty-second countdown keeps the code button disabled after each request, and stopShowTimer
 * restores the button early when the request is refused. On a successful bind, the phone is saved
 * to preferences, passed in a BindPhoneResult to the static bindPhoneCallback, and the host
 * activity is notified and finished.
 */
package com.ralvinex.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.dialog.SelectAutonymDialog;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.ToastUtils;
import com.xy.xypay.bean.BindPhoneResult;

public class BindPhoneFragment extends BaseFragment implements View.OnClickListener,View.OnFocusChangeListener{
    EditText mEdPhone;
    EditText mEdSecurityCode;
    TextView mTvGetSecurityCode;
    View titleView;
    /**
     * Set on each click and read later in onSuccess, so the saved and reported number is whatever
     * the field held at the latest click.
     */
    String phone = "";
    /**
     * Stays null until the first code request, and showTimer replaces it on each request.
     */
    CountDownTimer mCountDownTimer;
    TextView mTvMsg;
    LinearLayout mBindPhoneLayout;
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(getActivity(),"id","fragment_bindphone_get_security_code_tv")){
            phone = mEdPhone.getText().toString().trim();
            // The empty check short-circuits before the format check, and both cases show the same
            // toast.
            if ("".equals(phone)||!StringUtils.isPhoneNumberValid(phone)){
                ToastUtils.showToast(getActivity(),"手机号码为空或者格式不正确");
            }else {
                // The timer starts before the request is sent, so the button is disabled at once
                // and cannot send a second request while this one is pending.
                showTimer();
                AccountManager.getInstance().requestBoundMobileCode(this,phone);
            }

        }else if (v.getId() == ResourceUtils.getResourceId(getActivity(),"id","fragment_bindphone_bind_btn")){
            phone = mEdPhone.getText().toString().trim();
            String code = mEdSecurityCode.getText().toString();
            // Only emptiness is checked here, and the code is not trimmed, so a code of only
            // spaces is still sent.
            if ("".equals(phone)||"".equals(code)){
                ToastUtils.showLongToast(getActivity(),"手机号码和验证码不能为空");
            }else {
                AccountManager.getInstance().boundMobile(this,phone,code);
            }
        }else if (v.getId() == ResourceUtils.getResourceId(getActivity(),"id","mImageTitleBack")){
            getFragmentManager().popBackStack();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResourceUtils.getResourceId(getActivity(),"layout","xy_fragment_bind_phone"),container,false);
        mBindPhoneLayout = (LinearLayout) contentView.findViewById(ResourceUtils.getResourceId(getActivity(),"id","bind_phone_ll"));
        mEdPhone = (EditText) contentView.findViewById(ResourceUtils.getResourceId(getActivity(),"id","fragment_bindphone_phone_ed"));
        mEdPhone.setOnFocusChangeListener(this);
        mEdSecurityCode = (EditText) contentView.findViewById(ResourceUtils.getResourceId(getActivity(),"id","fragment_bindphone_security_code_ed"));
        mEdSecurityCode.setOnFocusChangeListener(this);
        mTvGetSecurityCode = (TextView) contentView.findViewById(ResourceUtils.getResourceId(getActivity(),"id","fragment_bindphone_get_security_code_tv"));
        titleView = contentView.findViewById(ResourceUtils.getResourceId(getActivity(),"id","title_layout"));
        contentView.findViewById(ResourceUtils.getResourceId(getActivity(),"id","mImageTitleBack")).setOnClickListener(this);
        contentView.findViewById(ResourceUtils.getResourceId(getActivity(),"id","fragment_bindphone_get_security_code_tv")).setOnClickListener(this);
        contentView.findViewById(ResourceUtils.getResourceId(getActivity(),"id","fragment_bindphone_bind_btn")).setOnClickListener(this);
        mTvMsg = (TextView) contentView.findViewById(ResourceUtils.getResourceId(getActivity(),"id","fragment_bindphone_phone_ts"));

        // With no arguments, getArguments() is null and the first call on the bundle throws; the
        // catch then leaves the hint and title as the layout defines them.
        try {
            Bundle bundle = getArguments();
            String pwd = bundle.getString("pwd", "");
            boolean isHideTitleView = bundle.getBoolean("isHideTitleView", false);
            // Only the exact value "1" shows the hint text, and a missing key defaults to "" and
            // hides it.
            if (pwd.equals("1")){
                mTvMsg.setVisibility(View.VISIBLE);
            }else {
                mTvMsg.setVisibility(View.GONE);
            }
            titleView.setVisibility(isHideTitleView?View.GONE:View.VISIBLE);
        }catch (Exception e){

        }

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from writing to the view after destroy, and the null check
        // covers a screen where no code was ever requested.
        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Gaining focus in either field sets the background, and losing focus never resets it.
        if (hasFocus){
            mBindPhoneLayout.setBackgroundResource(ResourceUtils.getResourceId(getActivity(),"color","background"));
        }

    }
    public void showTimer() {
        //获取验证码按钮设置为不可点击
        mTvGetSecurityCode.setEnabled(false);
        mTvGetSecurityCode.setTextColor(getActivity().getResources().getColor(ResourceUtils.getResourceId(getActivity(),"color","gray")));
        // The countdown runs for 60000 ms and ticks every 1000 ms.
        mCountDownTimer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The subtraction happens on the long before the int cast, and integer division
                // then truncates; for example, 59995 ms gives 59895 / 1000 = 59, shown as "59s".
                int sec = (int)(millisUntilFinished-100)/1000;
                StringBuffer sb = new StringBuffer().append(sec).append("s");
                mTvGetSecurityCode.setText(sb);
            }

            @Override
            public void onFinish() {
                mTvGetSecurityCode.setText("重新获取");
                mTvGetSecurityCode.setEnabled(true);
                mTvGetSecurityCode.setTextColor(getActivity().getResources().getColor(ResourceUtils.getResourceId(getActivity(),"color","yellow")));
            }
        };

        mCountDownTimer.start();
    }
    /**
     * This assumes showTimer already ran. That holds because it is only called for a code-request
     * reply, and every request is sent after showTimer.
     */
    public void stopShowTimer(){
        mCountDownTimer.cancel();
        mTvGetSecurityCode.setText("重新获取");
        mTvGetSecurityCode.setEnabled(true);
        // A refused code can come back after the page has closed, when getActivity() is null.
        mTvGetSecurityCode.setTextColor(BaseAnchorImpl.sAppContext.getResources().getColor(ResourceUtils.getResourceId(BaseAnchorImpl.sAppContext,"color","yellow")));
    }

    @Override
    public void onSuccess(NetWorkAction action, NetResponse response) {
        switch (action){
            case EVENT_BOUND_MOBILE:
                // A code of 0 means the bind succeeded, and any other code shows the server's
                // message.
                if (response.getCode() == 0){
                    try {
                        // The text comes from the application: the activity is null once the
                        // page has closed, and the phone must still be saved.
                        ToastUtils.showLongToast(getActivity(), BaseAnchorImpl.sAppContext.getString(ResourceUtils.getResourceId(BaseAnchorImpl.sAppContext,"string","bind_success")));
                        String uid = PreferenceUtils.getUid(BaseAnchorImpl.sAppContext);
                        BindPhoneResult result = new BindPhoneResult(uid,true,phone);
                        // The callback is optional, so the phone is still saved to preferences
                        // when none is registered.
                        if (BaseAnchorImpl.bindPhoneCallback != null){
                            BaseAnchorImpl.bindPhoneCallback.onBindPhone(result);
                        }
                        PreferenceUtils.setPhone(BaseAnchorImpl.sAppContext,phone);

                        // A host of type SelectAutonymDialog is told of the success before it is
                        // finished below.
                        if (getActivity() instanceof SelectAutonymDialog){
                            ((SelectAutonymDialog)getActivity()).notifySuccess();
                        }
                        // Once the page has closed, this returns here with the phone already saved
                        // and the callback already told.
                        if (getActivity() == null){
                            return;
                        }
                        getActivity().finish();
                    }catch (Exception e){

                    }

                }else {
                    ToastUtils.showLongToast(getActivity(),response.getMessage());
                }
                break;
            case EVENT_BOUND_MOBILE_GET_CODE:
                // A refused request ends the countdown early so the user can retry right away, and
                // the server's message is shown whether or not it was refused.
                if (response.getCode() != 0){
                    stopShowTimer();
                }
                ToastUtils.showLongToast(getActivity(),response.getMessage());
                break;
        }

    }
}
