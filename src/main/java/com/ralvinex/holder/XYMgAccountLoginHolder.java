/*
 * Drives an account-and-password login screen and keeps two values for the account.
 * mCurrentAccount holds the full account name, while the text field shows a masked copy. Layout
 * setup fills the fields from the last-login preference and fills a dropdown with saved account
 * names. If the dropdown is empty, it reads accounts from a file and then asks the server for
 * names tied to the device. Those results are merged in onSuccess, saved, and the first one is
 * shown. A login tap checks the network, input and agreement tick before calling
 * AccountManager.loginWithPassword, and the reply comes back through onSuccess.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritia.event.Event;
import com.draritia.event.EventBus;
import com.draritia.event.EventEnum;
import com.ralvinex.adapter.AccountAdapterCallback;
import com.ralvinex.adapter.AccountListAdapter;
import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.AccountInfo;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.ResultCallback;
import com.ralvinex.ui.ProtocolActivity;
import com.ralvinex.utils.AccountFileUtils;
import com.ralvinex.utils.AccountListCallback;
import com.ralvinex.utils.AccountUtils;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XYMgAccountLoginHolder extends XYLayoutHolder implements View.OnClickListener {

    AutoCompleteTextView mAccount;
    EditText mPwd;
    /**
     * Set to this holder in initUI and handed to getUnameByEquip, so the device lookup reply
     * arrives in onSuccess.
     */
    ResultCallback resultCallback;
    AccountListAdapter mAccountAdapter;

    /**
     * Passed as the second argument of setAccounts; the literal 1 used in the dropdown-closing
     * branches is the same value.
     */
    private static final int SHOW_LIST_ITEM_POS = 1;
    /**
     * What codes for uiHandler: UPDATE fills the fields from an AccountInfo, and EQUIP starts the
     * device account lookup.
     */
    private static final int UPDATE = 100;
    private static final int EQUIP = 200;
    /*---------小眼睛是否可见 -------------------*/
    private boolean isVisible = false;

    /**
     * Tracks whether the dropdown is taken as open and picks the drop icon. The drop icon and
     * updateDrop toggle it, and an item pick or onSuccess resets it to false.
     */
    boolean mIsShowDropDown = false;
    ImageView mImgDrop;
    /*-----------注册按钮---------------------*/
    private TextView mRegisterTv;
    private ImageView mQuickRegIv;
    /*-----------用户协议按钮---------------------*/
    private ImageView mCheckXieyi;
    /*-----------小眼睛---------------------*/
    private ImageView mImageEye;
    /*-----------当前登录的用户---------------------*/
    String mCurrentAccount;
    /**
     * Accounts read from the file, later extended with names from the device lookup; onSuccess
     * walks it to save every entry and show the first.
     */
    List<AccountInfo> sdAccountBean = new ArrayList<AccountInfo>();
    /**
     * Agreement tick state; it starts ticked, and a login tap is refused while it is false.
     */
    private boolean check = true;
    /**
     * Trimmed password from the last login tap, read again in onSuccess to save the login result.
     */
    private String pwd;

    public XYMgAccountLoginHolder(Context context) {
        super(context);
    }

    /**
     * Clears the stored last-login record when its first "&#&"-separated field equals userName.
     * For example, with "alice&#&secret" stored, deleting "alice" clears it and deleting "bob"
     * leaves it.
     */
    final void delLastLoginHistory(String userName) {
        String lastUserPwdLogin = PreferenceUtils.getLastUserLogin(getContext());
        if (!TextUtils.isEmpty(lastUserPwdLogin)) {
            String[] u_pwdStr = lastUserPwdLogin.split("&#&");
            // A stored value made only of the separator splits to an empty array, so this guard
            // stops index 0 from being read.
            if (u_pwdStr == null || u_pwdStr.length <= 0) {
                return;
            }
            String lastUserName = u_pwdStr[0];
            if (TextUtils.equals(userName, lastUserName)) {
                PreferenceUtils.setLastUserLogin(BaseAnchorImpl.sAppContext, "");
            }
        }
    }

    @Override
    public void updataViewHolder(Message msg) {

    }

    /**
     * initUI finds every view through mMyView, so the layout must be inflated and attached before
     * initUI is called. The attached view fills the parent's height and wraps its width.
     */
    @Override
     public void fillViewHolder(ViewGroup parentView) {
        mParentView = parentView;
         ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMyView = mInflater.inflate(ResourceUtils.getResourceId(this.getContext(), "layout", "xy_mg_account_login"), null);
         mParentView.addView(mMyView, layoutparams);
        initUI();
    }

    @Override
    protected void initUI() {

        resultCallback = this;
        mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "iv_back")).setOnClickListener(this);
        mRegisterTv = (TextView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "register_tv"));
        mQuickRegIv = (ImageView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "mg_reg_icon_iv"));
        mRegisterTv.setOnClickListener(this);
        // The same preference value picks the target of the register link in onClick. A value of 0
        // shows the register entry ("Register now"); any other value shows phone-number login.
        if (PreferenceUtils.getAccountOpen(this.getContext()) == 0) {
            mRegisterTv.setText("立即注册");
            mQuickRegIv.setImageResource(ResourceUtils.getResourceId(this.getContext(), "drawable", "mg_quick_register"));
        } else {
            //不开快速注册 显示手机注册
            mRegisterTv.setText("手机号登录");
            mQuickRegIv.setImageResource(ResourceUtils.getResourceId(this.getContext(), "drawable", "mg_phone_reg"));
        }
        mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "find_pwd_tv")).setOnClickListener(this);
        mImageEye = (ImageView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "hide_show_pwd_iv"));
        mAccount = (AutoCompleteTextView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "xy_reg_account_et"));
        mPwd = (EditText) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "xy_reg_pwd_et"));
        mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "reg_next_tv")).setOnClickListener(this);
        mCheckXieyi = (ImageView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_check_xieyi_iv"));
        mCheckXieyi.setOnClickListener(this);
        mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_xieyi_tv")).setOnClickListener(this);
        mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_yinsi_tv")).setOnClickListener(this);
        mImageEye.setOnClickListener(this);
        mImgDrop = (ImageView) mMyView.findViewById(ResourceUtils.getResourceId(getContext(), "id", "login_holder_drop_iv"));
        mImgDrop.setOnClickListener(this);
        // Runs after mAccount and mPwd are bound, because it writes into both.
        showLastLoginHistory();
        AccountAdapterCallback callback = new AccountAdapterCallback() {
            @Override
            public void onAccountDeleted(String name) {

                if (TextUtils.equals(mCurrentAccount, name)) {
                    mCurrentAccount = "";
                    mAccount.setText("");
                    mPwd.setText("");
                }
                delLastLoginHistory(name);
            }

            @Override
            public void updateDrop() {
                if (mIsShowDropDown) {
                    mAccountAdapter.setAccounts(mUsrMgr.getAccountNames(), 1);
                    mAccount.dismissDropDown();
                    Drawable d = getContext().getResources().getDrawable(ResourceUtils.getResourceId(XYMgAccountLoginHolder.this.getContext(), "drawable", "com_xy_xylogin_dropdown"));
                    mImgDrop.setImageDrawable(d);
                    mIsShowDropDown = false;
                } else {
                    //手动点击，就显示
                    mAccount.showDropDown();
                    Drawable d = getContext().getResources().getDrawable(ResourceUtils.getResourceId(XYMgAccountLoginHolder.this.getContext(), "drawable", "com_xy_xylogin_dropup"));
                    mImgDrop.setImageDrawable(d);
                    mIsShowDropDown = true;
                }
            }
        };
        mAccountAdapter = new AccountListAdapter(this.getContext(), callback);

        mAccountAdapter.setAccounts(mUsrMgr.getAccountNames(), SHOW_LIST_ITEM_POS);
        mAccount.setAdapter(mAccountAdapter);
        mAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> lst = AccountManager.getInstance().getAccountNames();
                Map<String, AccountInfo> accountMap = AccountManager.getInstance().getAccounts();
                AccountInfo account = accountMap.get(lst.get(position));
                String strAcc = account.getUsername();
                mCurrentAccount = strAcc;
                mAccount.setText(AccountUtils.maskAccount(strAcc));
                mPwd.setText(accountMap.get(lst.get(position)).getPassword());
                mAccount.setSelection(strAcc.length());   //设置输入框中的光标位置
                /*------------改变图标------------------*/
                Drawable d = getContext().getResources().getDrawable(ResourceUtils.getResourceId(XYMgAccountLoginHolder.this.getContext(), "drawable", "com_xy_xylogin_dropdown"));
                mImgDrop.setImageDrawable(d);
                mIsShowDropDown = false;
            }
        });
        // The file is read only when no saved account names exist.
        if (mAccountAdapter.getCount() == 0) {
            AccountFileUtils.getAccounts(new AccountListCallback() {

                @Override
                public void callback(List<AccountInfo> accounts) {
                    // An empty result keeps the current list, but EQUIP is posted either way, so
                    // the device lookup still runs.
                    if (accounts.size() > 0) {
                        sdAccountBean = accounts;
                    }
                    Message msg = new Message();
                    msg.what = EQUIP;
                    msg.obj = null;
                    // The callback posts to uiHandler instead of touching views, so the EQUIP work
                    // runs on the looper of the thread that built this holder.
                    uiHandler.sendMessage(msg);
                }
            });
        }
        // Shows the "new" badge by the privacy link according to the preference; tapping the
        // privacy link hides it again.
        if (PreferenceUtils.checkClickNewBtnVis(getContext())) {
            mMyView.findViewById(ResourceUtils.getResourceId(this.getContext(), "id", "tv_private_version_new")).setVisibility(View.VISIBLE);
        } else {
            mMyView.findViewById(ResourceUtils.getResourceId(this.getContext(), "id", "tv_private_version_new")).setVisibility(View.GONE);
        }
    }


    /**
     * Return value false lets Handler's own handleMessage run after this callback.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE:
                    // Any exception here, such as a null or non-AccountInfo obj, is swallowed and
                    // the fields stay as they were.
                    try {
                        AccountInfo account = (AccountInfo) msg.obj;
                        mCurrentAccount = account.getUsername();
                        mAccount.setText(AccountUtils.maskAccount(account.getUsername()));
                        mPwd.setText(account.getPassword());
                        //选中第一个就默认不开下拉列表
                        mAccount.dismissDropDown();
                    } catch (Exception e) {
                    }

                    break;
                // No network shows "Please connect to the network first"; otherwise the lookup
                // reply arrives in onSuccess as EVENT_GET_UNAME_BY_EQUIP.
                case EQUIP:
                    //根据网络判断
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.showToast(getContext(), "请先连接网络");
                    } else {
                        //查询
                        AccountManager.getInstance().getUnameByEquip(resultCallback);
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void onClick(View view) {
        // Each branch matches the clicked view by comparing its id with the id looked up by
        // resource name.
        if (view.getId() == ResourceUtils.getResourceId(getContext(), "id", "register_tv")) {
            //跳转注册页面
            if (PreferenceUtils.getAccountOpen(getContext()) == 0) {
                EventBus.getDefault().post(Event.CreateEvent(EventEnum.EVENT_MG_REGISTER));
            } else {
                Event event = Event.CreateEvent(EventEnum.VIEW_PHONE_REGIN);
                event.params.put("state","accout_login");
                EventBus.getDefault().post(event);
            }
        } else if (view.getId() == ResourceUtils.getResourceId(getContext(), "id", "reg_next_tv")) {

            //根据网络判断
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showToast(getContext(), "请先连接网络");
                return;
            }

            // The field may hold a masked name from a saved account. Text with "*" is taken as
            // that display and mCurrentAccount is kept; other text replaces it. For example,
            // "ab****yz" keeps the saved full name, while typed "bob" makes mCurrentAccount "bob".
            String userName = mAccount.getText().toString().trim();
            if (TextUtils.isEmpty(userName)) {
                ToastUtils.showToast(getContext(), "请输入账号");
                return;
            } else {
                if (!userName.contains("*")) {
                    mCurrentAccount = userName;
                }
            }
            pwd = mPwd.getText().toString().trim();
            // Catches masked text when no full account name was ever loaded.
            if (TextUtils.isEmpty(mCurrentAccount)) {
                ToastUtils.showToast(getContext(), "请输入账号");
                return;
            }
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.showToast(getContext(), "请输入密码");
                return;
            }

            if (!check) {
                ToastUtils.showToast(getContext(), "请勾选MG游戏用户协议");
                return;
            }
            // The reply comes back to onSuccess as EVENT_LOGIN, which reads mCurrentAccount and
            // pwd as set here.
            AccountManager.getInstance().loginWithPassword(this, mCurrentAccount, pwd);
        } else if (view.getId() == ResourceUtils.getResourceId(getContext(), "id", "iv_back")) {
            EventBus.getDefault().post(Event.CreateEvent(EventEnum.EVENT_OTHER_WAY));
        } else if (view.getId() == ResourceUtils.getResourceId(getContext(), "id", "find_pwd_tv")) {
            //找回密码
            Event event = Event.CreateEvent(EventEnum.VIEW_FIND_PWD_GET_CODE);
            event.params.put("state","2");
            EventBus.getDefault().post(event);
        } else if (view.getId() == ResourceUtils.getResourceId(getContext(), "id", "hide_show_pwd_iv")) {
            // Switches the input type between hidden and visible password, and the eye icon
            // follows.
            if (isVisible) {
                isVisible = false;
                mImageEye.setBackgroundResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_login_eye_close"));
                mPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                isVisible = true;
                mImageEye.setBackgroundResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_login_eye_open"));
                mPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        } else if (view.getId() == ResourceUtils.getResourceId(getContext(), "id", "login_holder_drop_iv")) {
            /*-------------根据mIsShowDropDown的状态判断是否显示下拉列表-------------*/
            if (mIsShowDropDown) {
                mAccountAdapter.setAccounts(mUsrMgr.getAccountNames(), 1);
                mAccount.dismissDropDown();
                Drawable d = getContext().getResources().getDrawable(ResourceUtils.getResourceId(getContext(), "drawable", "com_xy_xylogin_dropdown"));
                mImgDrop.setImageDrawable(d);
                mIsShowDropDown = false;
            } else {
                //手动点击，就显示
                mAccount.showDropDown();
                Drawable d = getContext().getResources().getDrawable(ResourceUtils.getResourceId(getContext(), "drawable", "com_xy_xylogin_dropup"));
                mImgDrop.setImageDrawable(d);
                mIsShowDropDown = true;
            }
        } else if (view.getId() == ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_check_xieyi_iv")) {
            // Toggles the agreement tick that the login branch checks, with the matching icon.
            if (check) {
                check = false;
                mCheckXieyi.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_register_protocol_unchecked"));
            } else {
                check = true;
                mCheckXieyi.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "mg_register_protocol_checked"));
            }
        } else if (view.getId() == ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_xieyi_tv")) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showToast(getContext(), "请先连接网络");
                return;
            }
            ProtocolActivity.launch(getContext(), AccountManager.getInstance().getProtocolUrl());
        } else if (view.getId() == ResourceUtils.getResourceId(getContext(), "id", "onekeyregin_holder_yinsi_tv")) {
            // Hides the badge and records the current privacy version through setPrivateVersionVis
            // before opening the privacy page.
            mMyView.findViewById(ResourceUtils.getResourceId(this.getContext(), "id", "tv_private_version_new")).setVisibility(View.GONE);
            PreferenceUtils.setPrivateVersionVis(getContext(), PreferenceUtils.getPrivateVersion(getContext()));
            ProtocolActivity.launch(getContext(), AccountManager.getInstance().getPrivacyUrl());
        }
    }

    /**
     * Handles both server replies this screen asks for: the device account lookup and the password
     * login.
     */
    @Override
    public void onSuccess(NetWorkAction action, NetResponse response) {
        switch (action) {
            case EVENT_GET_UNAME_BY_EQUIP:
                // On code 0 the data is read as a JSON array of objects with "username". Names not
                // already in sdAccountBean are appended with empty other fields. For example, with
                // "alice" held, [{"username":"alice"},{"username":"bob"}] adds only "bob". A
                // JSONException stops the loop, but names already added stay.
                if (response.getCode() == 0) {
                    try {
                        //转换成	JSONArray数组
                        JSONArray jsonArray = new JSONArray(response.getData().toString());
                        //加载数据
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            boolean toAdd = true;
                            for (int j = 0; j < sdAccountBean.size(); j++) {
                                if (sdAccountBean.get(j).getUsername().equals(jsonObject.getString("username"))) {
                                    toAdd = false;
                                    break;
                                }
                            }
                            if (toAdd) {
                                AccountInfo newAccountInfo = new AccountInfo("", "", "", "", jsonObject.getString("username"));
                                sdAccountBean.add(newAccountInfo);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
				/*---- 将sd卡的账号信息显示---  ----*/
                try {
                    // Runs whatever the code, so file accounts are shown even if the lookup
                    // failed. Index 0 is posted as UPDATE to fill the fields, and every entry is
                    // saved before the adapter reloads AccountManager's names. An empty list sends
                    // nothing and only reloads.
                    for (int i = 0; i < sdAccountBean.size(); i++) {
                        AccountInfo accountInfo = sdAccountBean.get(i);
                        if (i == 0) {
                            Message msg = new Message();
                            //显示第一个
                            msg.what = UPDATE;
                            msg.obj = accountInfo;
                            uiHandler.sendMessage(msg);
                            mIsShowDropDown = false;
                        }
                        AccountManager.getInstance().saveAccount(accountInfo);
                    }
                    List<String> accountNames = AccountManager.getInstance().getAccountNames();
                    mAccountAdapter.setAccounts(accountNames, 1);
                } catch (Exception e) {
                }
                break;
            case EVENT_LOGIN:
                // A failed login shows the server message; concatenating with "" turns a null
                // message into the text "null" instead of throwing.
                if (response.getCode() != 0) {
                    //不成功显示错误信息
                    ToastUtils.showToast(getContext(), response.getMessage() + "");
                } else {
                    //直接加载到sdk里面
                    AccountManager.getInstance().saveLoginResult(response, pwd, mCurrentAccount);
                    AccountManager.getInstance().loadResourceId(getContext());
                }
                break;
        }
    }

    /**
     * Splits the last-login record on "&#&". Two to four fields give the name and password, and
     * one field gives only the name. For example, "alice&#&secret&#&x" gives alice and secret. An
     * empty record splits to one empty field, so nothing is filled.
     */
    public void showLastLoginHistory() {
        try {
            String lastUserPwdLogin = PreferenceUtils.getLastUserLogin(getContext());
            String userName = "";
            // This local pwd hides the field of the same name, so the pwd field is not set here.
            String pwd = "";
            String[] u_pwdStr = lastUserPwdLogin.split("&#&");
            if (u_pwdStr != null && u_pwdStr.length == 4) {
                userName = u_pwdStr[0];
                pwd = u_pwdStr[1];
            }else if (u_pwdStr != null && u_pwdStr.length == 3) {
                userName = u_pwdStr[0];
                pwd = u_pwdStr[1];
            } else if (u_pwdStr != null && u_pwdStr.length == 2) {
                userName = u_pwdStr[0];
                pwd = u_pwdStr[1];
            } else if (u_pwdStr != null && u_pwdStr.length == 1) {
                userName = u_pwdStr[0];
            }
            if (!TextUtils.isEmpty(userName)) {
                mCurrentAccount = userName;
                mAccount.setText(AccountUtils.maskAccount(userName));
            }
            if (!TextUtils.isEmpty(pwd)) {
                mPwd.setText(pwd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a new full account name, shows it masked and clears the password field, so a login
     * needs a fresh password entry.
     */
    public void updateAccount(String name) {
        this.mCurrentAccount = name;
        mAccount.setText(AccountUtils.maskAccount(name));
        mPwd.setText("");

    }
}
