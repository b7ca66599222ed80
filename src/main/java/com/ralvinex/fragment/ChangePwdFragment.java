/*
 * Shows the signed-in user's name and three password fields, checks the fields locally when submit
 * is tapped, and sends a change request through AccountManager with this fragment as the callback.
 * onCreateView looks up the views before it calls initViews, which writes to the account tip view.
 * A code-0 reply in onSuccess stores the returned token, saves the new password under both the
 * returned phone and user name, and finishes the host activity. Any other code only shows the
 * server's message.
 */
package com.ralvinex.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;
import com.ralvinex.net.JsonParser;

public class ChangePwdFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    TextView mTvAccountTip;
    EditText mEdCurrentPwd;
    EditText mEdNewPwd;
    EditText mEdConfirmNewPwd;
    LinearLayout mChangePwdLayout;

    /**
     * Joins the localized prefix string with the stored user name; StringBuffer appends a null
     * name as the text "null".
     */
    void initViews() {
        StringBuffer buffer = new StringBuffer().append(
                getActivity().getResources().getString(
                        ResourceUtils.getResourceId(getActivity(), "string", "your_account_is"))).append(PreferenceUtils
                .getUserName(getActivity()));
        mTvAccountTip.setText(buffer.toString());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(getActivity(), "id", "fragment_changepwd_submit_btn")) {
            String oldPwd = mEdCurrentPwd.getText().toString();
            String newPwd = mEdNewPwd.getText().toString();
            String confirmNewPwd = mEdConfirmNewPwd.getText().toString();
            // Checks run in a fixed order and stop at the first failure: empty current, empty new
            // or confirm, new equal to current, then new not matching confirm. For example,
            // current "a1", new "a1", confirm "b2" is rejected as unchanged before the mismatch is
            // checked.
            if (oldPwd.isEmpty()) {
                ToastUtils.showToast(getActivity(), "请输入当前密码");
                return;
            }
            if (newPwd.isEmpty() || confirmNewPwd.isEmpty()) {
                ToastUtils.showToast(getActivity(), "请输入新密码");
                return;
            }
            if (oldPwd.equals(newPwd)) {
                ToastUtils.showToast(getActivity(), "新密码与旧密码一样");
                return;
            }
            if (newPwd == null || !newPwd.equals(confirmNewPwd)) {
                ToastUtils.showToast(getActivity(), "新密码不同或者为空");
                return;
            }
            // Both the new value and its confirmation are sent, and the reply comes back to this
            // fragment's onSuccess.
            AccountManager.getInstance().changePassword(this, oldPwd, newPwd, confirmNewPwd);
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "id", "mImageTitleBack")) {
            // The title back button only pops the fragment back stack and leaves the host activity
            // open.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getResourceId(getActivity(), "layout", "xy_fragment_change_pwd"), container, false);
        mChangePwdLayout = (LinearLayout) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "change_pwd_ll"));
        mTvAccountTip = (TextView) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_changepwd_account_tip_tv"));
        mEdCurrentPwd = (EditText) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_changepwd_current_pwd_ed"));
        mEdCurrentPwd.setOnFocusChangeListener(this);
        mEdNewPwd = (EditText) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_changepwd_new_pwd_ed"));
        mEdNewPwd.setOnFocusChangeListener(this);
        mEdConfirmNewPwd = (EditText) v.findViewById(ResourceUtils.getResourceId(getActivity(), "id",
                "fragment_changepwd_confirm_new_pwd_ed"));
        mEdConfirmNewPwd.setOnFocusChangeListener(this);
        v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "mImageTitleBack")).setOnClickListener(this);
        v.findViewById(ResourceUtils.getResourceId(getActivity(), "id", "fragment_changepwd_submit_btn")).setOnClickListener(
                this);
        initViews();
        return v;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When any of the three password fields gains focus, the layout background becomes the
        // "background" color; losing focus never restores it.
        if (hasFocus == true) {
            mChangePwdLayout.setBackgroundResource(ResourceUtils.getResourceId(getActivity(), "color", "background"));
        }
    }

    @Override
    public void onSuccess(NetWorkAction action, NetResponse response) {
        if (action == NetWorkAction.EVENT_CHANGE_PWD) {
            if (response.getCode() == 0) {
                // All three values are read from the same data string, and the token replaces the
                // stored one before the account records are written.
                String token = JsonParser.getString(response.getData().toString(), "token");
                String userName = JsonParser.getString(response.getData().toString(), "username");
                String phone = JsonParser.getString(response.getData().toString(), "phone");
                PreferenceUtils.setToken(getActivity(), token);
                // The password is taken from the confirm field, which matched the new password
                // field at submit time.
                String password = mEdConfirmNewPwd.getText().toString();

                // TextUtils.equals treats two nulls as equal. When the stored name matches the
                // returned one, the phone record is saved first; otherwise the user name record is
                // saved first. Both records get the same password either way.
                if (TextUtils.equals(PreferenceUtils.getUserName(getActivity()), userName)) {
                    AccountManager.getInstance().saveAccountRecord(password, phone);
                    AccountManager.getInstance().saveAccountRecord(password, userName);
                } else {
                    AccountManager.getInstance().saveAccountRecord(password, userName);
                    AccountManager.getInstance().saveAccountRecord(password, phone);
                }

                ToastUtils.showToast(getActivity(), "修改密码成功");
                getActivity().finish();
            } else {
                ToastUtils.showMessage(getActivity(), response.getMessage());
            }
        }
    }

}
