/*
 * Builds and drives an account login screen: it inflates the login layout into a parent view,
 * fills the account box from the last saved login string, and attaches a drop-down list of saved
 * account names. Clicks start an account login through AccountManager, toggle the drop-down or the
 * agreement flag, open protocol pages, or post EventBus events to switch to other screens. Results
 * come back through onSuccess. A login success saves the result and refreshes the list. A
 * username-by-device lookup merges usernames into sdAccountBean, saves them, and sends an UPDATE
 * message to uiHandler that puts the first one in the box. fillViewHolder must run before anything
 * else, because initUI looks up every view inside mMyView.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritia.event.Event;
import com.draritia.event.EventBus;
import com.draritia.event.EventEnum;
import com.ralvinex.account.AccountManager;
import com.ralvinex.adapter.AccountAdapterCallback;
import com.ralvinex.adapter.AccountListAdapter;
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

public class XYLoginHolder extends XYLayoutHolder implements View.OnClickListener {
    /**
     * Passed as the second argument to every setAccounts call in this class.
     */
    private static final int SHOW_LIST_ITEM_POS = 1;
    /**
     * Tracks whether the drop-down is taken to be open; the drop icon and updateDrop flip it,
     * while item clicks and the device lookup reset it to false.
     */
    boolean mIsShowDropDown = false;
    AutoCompleteTextView mEditAccount;

    private TextView mBtnLogin;
    private View mBtnPhoneRegin;

    private ImageView mCheckXieyi;

    private TextView mTvForgetPwd;
    private TextView mTvphonereg;

    private Button mBtnOneKeyRegin;
    ImageView mImgDrop;

    AccountListAdapter mAccountAdapter;
    /**
     * Raw username that login uses; the text box only shows the formatted form, and login never
     * reads the box text.
     */
    String mCurrentAccount;

    /**
     * Password paired with mCurrentAccount when an account is picked from the list or set by an
     * UPDATE message.
     */
    String mPwd;

    /**
     * Set to this in initUI so the Handler callback can pass the holder to getUnameByEquip as its
     * result callback.
     */
    ResultCallback resultCallback;
    /**
     * These four stay empty unless showLastLoginHistory finds that many "&#&"-separated parts in
     * the saved last-login string.
     */
    private String lastAccount = "";
    private String lastPass = "";
    private String lastUid = "";
    private String lastToken = "";

    /**
     * Usernames gathered by device lookups; each lookup appends only names not already present,
     * and nothing in this class clears the list.
     */
    List<AccountInfo> sdAccountBean = new ArrayList<AccountInfo>();
    private static final int UPDATE = 100;
    private static final int EQUIP = 200;

    public XYLoginHolder(Context context) {
        super(context);
    }

    /**
     * Forgets the saved last-login string only when its first part equals the deleted account,
     * e.g. saved "bob&#&pw&#&7&#&t" is cleared for "bob" but kept for "alice".
     */
    final void delLastLoginHistory(String sdAccount) {
        String lastUserInfo = PreferenceUtils.getLastUserLogin(getContext());
        if (!TextUtils.isEmpty(lastUserInfo)) {
            String split[] = lastUserInfo.split("&#&");
            if (split != null && split.length > 0 &&
                    TextUtils.equals(sdAccount, split[0])) {
                PreferenceUtils.setLastUserLogin(BaseAnchorImpl.sAppContext, "");
            }
        }
    }

    @Override
    public void fillViewHolder(ViewGroup parentView) {
        mParentView = parentView;
        // The layout is inflated with a null root, so it is added below with explicit MATCH_PARENT
        // params to fill the parent.
        mMyView = mInflater.inflate(ResourceUtils.getResId(getContext(), "layout", "xy_holder_login"), null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mParentView.addView(mMyView, layoutParams);
        initUI();
    }

    @Override
    protected void initUI() {
        // Phone, role id and sid are reset to empty each time this screen is built.
        PreferenceUtils.setPhone(getContext(), "");
        PreferenceUtils.setRole_id(BaseAnchorImpl.sAppContext, "");
        PreferenceUtils.setSid(BaseAnchorImpl.sAppContext, "");
        resultCallback = this;
        AccountManager.getInstance().reportUpgrade();
        mEditAccount = (AutoCompleteTextView) mMyView
                .findViewById(ResourceUtils.getResId(getContext(), "id", "login_holer_account_edit"));
        mBtnLogin = (TextView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "login_holder_login_btn"));
        mImgDrop = (ImageView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "login_holder_drop_iv"));
        mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "other_login_way_tv")).setOnClickListener(this);

        mCheckXieyi = (ImageView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "onekeyregin_holder_check_xieyi_iv"));
        mCheckXieyi.setOnClickListener(this);
        View mXieyiTv = mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "onekeyregin_holder_xieyi_tv"));
        mXieyiTv.setOnClickListener(this);

        View mYinsiTv = mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "onekeyregin_holder_yinsi_tv"));
        mYinsiTv.setOnClickListener(this);

        mBtnLogin.setOnClickListener(this);
        mImgDrop.setOnClickListener(this);
        mBtnOneKeyRegin = (Button) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "login_holder_one_key_lregin_btn"));
        mBtnOneKeyRegin.setOnClickListener(this);
        mBtnPhoneRegin = mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "login_holder_phone_regin_btn"));
        mBtnPhoneRegin.setOnClickListener(this);
        mTvForgetPwd = (TextView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "login_holder_forget_pwd_tv"));
        mTvForgetPwd.setOnClickListener(this);

        // Runs before the adapter exists; it only sets mCurrentAccount and the box text from the
        // saved string.
        showLastLoginHistory();

        // On delete, the box is cleared only if the deleted account is the current one, and the
        // saved last-login record is dropped when it names that account. updateDrop repeats the
        // drop icon toggle from onClick.
        mAccountAdapter = new AccountListAdapter(getContext(), new AccountAdapterCallback() {
            @Override
            public void onAccountDeleted(String sdAccount) {
                if (TextUtils.equals(mCurrentAccount, sdAccount)) {
                    mCurrentAccount = "";
                    mEditAccount.setText("");
                }
                //删除登陆成功后自动保存的用户历史
                delLastLoginHistory(sdAccount);
            }

            @Override
            public void updateDrop() {
                if (mIsShowDropDown) {
                    mAccountAdapter.setAccounts(mUsrMgr.getAccountNames(), SHOW_LIST_ITEM_POS);
                    mEditAccount.dismissDropDown();
                    mImgDrop.setImageDrawable(getContext().getResources().getDrawable(
                            ResourceUtils.getResId(getContext(), "drawable", "com_xy_xylogin_dropdown")));
                    mIsShowDropDown = false;
                } else {
                    mEditAccount.showDropDown();
                    mImgDrop.setImageDrawable(getContext().getResources().getDrawable(
                            ResourceUtils.getResId(getContext(), "drawable", "com_xy_xylogin_dropup")));
                    mIsShowDropDown = true;
                }

            }

        });
        mAccountAdapter.setAccounts(mUsrMgr.getAccountNames(), SHOW_LIST_ITEM_POS);
        mEditAccount.setAdapter(mAccountAdapter);
        mEditAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes AccountManager's current name list, and that name
                // keys the accounts map, so the adapter's order must match that list.
                List<String> accounts = AccountManager.getInstance().getAccountNames();
                Map<String, AccountInfo> map = AccountManager.getInstance().getAccounts();
                String acName = map.get(accounts.get(position)).getUsername();
                mCurrentAccount = acName;
                // The box shows the formatted name while mCurrentAccount keeps the raw one; the
                // cursor is set from the raw name's length.
                mEditAccount.setText(AccountUtils.formatAccount(acName));
                mPwd = map.get(accounts.get(position)).getPassword();
                mEditAccount.setSelection(acName.length());

                mImgDrop.setImageDrawable(getContext().getResources().getDrawable(
                        ResourceUtils.getResId(getContext(), "drawable", "com_xy_xylogin_dropdown")));
                mIsShowDropDown = false;
            }
        });
        // With no saved accounts, accounts are read from file. Once read, EQUIP is posted 1.5 s
        // later to look up usernames for this device.
        if (mAccountAdapter.getCount() == 0) {
            AccountFileUtils.getAccounts(new AccountListCallback() {
                @Override
                public void callback(List<AccountInfo> accounts) {
                    uiHandler.sendEmptyMessageDelayed(EQUIP, 1500);
                }
            });
        }
        // The "new" tag next to the privacy link is shown or hidden from a stored preference
        // check.
        if (PreferenceUtils.checkClickNewBtnVis(getContext())) {
            mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "tv_private_version_new")).setVisibility(View.VISIBLE);
        } else {
            mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "tv_private_version_new")).setVisibility(View.GONE);
        }
    }


    /**
     * Agreement checkbox state; it starts checked, and login is refused while it is false.
     */
    private boolean check = true;

    @Override
    public void onClick(View v) {
        // Dispatches by comparing the view id with ids looked up by resource name on each click.
        int id = v.getId();
        if (id == ResourceUtils.getResId(getContext(), "id", "login_holder_login_btn")) {
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                ToastUtils.show(getContext(), "请先连接网络");
                return;
            }
            String sdAccount = mCurrentAccount;
            if (TextUtils.isEmpty(sdAccount)) {
                ToastUtils.show(getContext(), "账号不能为空");
                return;
            }

            if (!NetworkUtils.isNetworkConnected(getContext())) {
                ToastUtils.show(getContext(), "请先连接网络");
                return;
            }

            if (!check) {
                ToastUtils.show(getContext(), "请勾选MG游戏用户协议");
                return;
            }

            // If the chosen account is the one from the last-login string, its saved password, uid
            // and token are reused; otherwise the password picked with the account is sent with
            // empty uid and token. Example: last "bob" with current "bob" reuses the saved fields,
            // while current "amy" sends mPwd.
            if (TextUtils.equals(mCurrentAccount, lastAccount)) {

                AccountManager.getInstance().accountLogin(this, lastAccount, lastPass, lastUid, lastToken);
            } else {
                AccountManager.getInstance().accountLogin(this, mCurrentAccount, mPwd, "", "");
            }
        } else if (id == ResourceUtils.getResId(getContext(), "id", "login_holder_one_key_lregin_btn")) {
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                ToastUtils.show(getContext(), "请先连接网络");
                return;
            }
            // A quick-login setting of 0 opens the one-key register view; any other value opens
            // phone registration.
            if(PreferenceUtils.isQuickLoginOpen(getContext())==0){
                EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_ONE_KEY_REGIN));
            }else {
                EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_PHONE_REGIN));
            }
        } else if (id == ResourceUtils.getResId(getContext(), "id", "login_holder_phone_regin_btn")) {
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                ToastUtils.show(getContext(), "请先连接网络");
                return;
            }
            EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_PHONE_REGIN));
        } else if (id == ResourceUtils.getResId(getContext(), "id", "login_holder_forget_pwd_tv")) {
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                ToastUtils.show(getContext(), "请先连接网络");
                return;
            }
            EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_FIND_PWD_GET_CODE));
        } else if (id == ResourceUtils.getResId(getContext(), "id", "login_holder_drop_iv")) {
            // Closing the drop-down also reloads the adapter with AccountManager's current names;
            // opening only shows the existing list.
            if (mIsShowDropDown) {
                mAccountAdapter.setAccounts(mUsrMgr.getAccountNames(), SHOW_LIST_ITEM_POS);
                mEditAccount.dismissDropDown();
                mImgDrop.setImageDrawable(getContext().getResources().getDrawable(
                        ResourceUtils.getResId(getContext(), "drawable", "com_xy_xylogin_dropdown")));
                mIsShowDropDown = false;
            } else {
                mEditAccount.showDropDown();
                mImgDrop.setImageDrawable(getContext().getResources().getDrawable(
                        ResourceUtils.getResId(getContext(), "drawable", "com_xy_xylogin_dropup")));
                mIsShowDropDown = true;
            }
        } else if (id == ResourceUtils.getResId(getContext(), "id", "other_login_way_tv")) {

            EventBus.getDefault().post(Event.CreateEvent(EventEnum.EVENT_OTHER_WAY));

        } else if (v.getId() == ResourceUtils.getResId(getContext(), "id", "onekeyregin_holder_check_xieyi_iv")) {
            // Flips the agreement flag and swaps the checkbox icon to match.
            if (check) {
                check = false;
                mCheckXieyi.setImageResource(ResourceUtils.getResId(getContext(), "drawable", "mg_register_protocol_unchecked"));
            } else {
                check = true;
                mCheckXieyi.setImageResource(ResourceUtils.getResId(getContext(), "drawable", "mg_register_protocol_checked"));
            }
        } else if (v.getId() == ResourceUtils.getResId(getContext(), "id", "onekeyregin_holder_xieyi_tv")) {
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                ToastUtils.show(getContext(), "请先连接网络");
                return;
            }

            ProtocolActivity.launch(getContext(), AccountManager.getInstance().getProtocolUrl());
        } else if (v.getId() == ResourceUtils.getResId(getContext(), "id", "onekeyregin_holder_yinsi_tv")) {
            // Hides the "new" tag and stores the current privacy version through
            // setPrivateVersionVis before the privacy page opens.
            mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "tv_private_version_new")).setVisibility(View.GONE);
            PreferenceUtils.setPrivateVersionVis(getContext(), PreferenceUtils.getPrivateVersion(getContext()));
            ProtocolActivity.launch(getContext(), AccountManager.getInstance().getPrivacyUrl());
        }
    }

    @Override
    public void onSuccess(NetWorkAction action, NetResponse response) {
        switch (action) {
            case EVENT_ACCOUNT_LOGIN:
                // Code 0 means success. The password source is chosen by the same
                // mCurrentAccount-versus-lastAccount test as onClick, so mCurrentAccount must not
                // change while the request is pending.
                if (response.getCode() == 0) {
                    if (TextUtils.equals(mCurrentAccount, lastAccount)) {
                        AccountManager.getInstance().saveLoginResult(response, lastPass, lastAccount);
                    } else {
                        AccountManager.getInstance().saveLoginResult(response, mPwd, mCurrentAccount);
                    }
                    AccountManager.getInstance().loadResourceId(getContext());
                    List<String> accountNames = mUsrMgr.getAccountNames();
                    mAccountAdapter.setAccounts(accountNames, SHOW_LIST_ITEM_POS);
                } else {
                    // On failure an EVENT_MG_LOGIN event carrying the account is posted, and the
                    // server message is shown; appending "" turns a null message into the text
                    // "null".
                    Event event = Event.CreateEvent(EventEnum.EVENT_MG_LOGIN);
                    event.params.put("account", mCurrentAccount);
                    EventBus.getDefault().post(event);
                    ToastUtils.show(getContext(), response.getMessage() + "");
                }
                break;
            case EVENT_GET_UNAME_BY_EQUIP:
                if (response.getCode() == 0) {
                    try {
                        // The data must be a JSON array of objects with a "username" key; each
                        // name is checked against sdAccountBean by a linear scan. Example: with
                        // "a" held and a response of "a","b", only "b" is added. A JSON error
                        // stops the loop silently, and names added before it stay.
                        JSONArray jsonArray = new JSONArray(response.getData().toString());
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject object = (JSONObject) jsonArray.get(index);
                            boolean isAdd = true;
                            for (int i = 0; i < sdAccountBean.size(); i++) {
                                if (sdAccountBean.get(i).getUsername().equals(object.getString("username"))) {
                                    isAdd = false;
                                    break;
                                }
                            }
                            if (isAdd) {
                                AccountInfo accountInfo = new AccountInfo("", "", "", "", object.getString("username"));
                                sdAccountBean.add(accountInfo);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
                // Runs whatever the response code, so names from earlier lookups are saved again.
                // Only index 0 is sent as an UPDATE to fill the box. Every entry is saved through
                // saveAccount, and then the adapter is reloaded. An empty list posts nothing and
                // only reloads the adapter.
                try {
                    for (int index = 0; index < sdAccountBean.size(); index++) {
                        AccountInfo accountInfo = sdAccountBean.get(index);
                        if (index == 0) {
                            Message message = new Message();
                            message.what = UPDATE;
                            message.obj = accountInfo;
                            uiHandler.sendMessage(message);
                            mIsShowDropDown = false;
                        }
                        AccountManager.getInstance().saveAccount(accountInfo);
                    }
                    List<String> accountNames = AccountManager.getInstance().getAccountNames();
                    mAccountAdapter.setAccounts(accountNames, SHOW_LIST_ITEM_POS);
                } catch (Exception e) {
                }
                break;
            default:
                break;

        }
    }

    /**
     * Created with the one-argument Handler constructor, so it runs on the looper of the thread
     * that builds this holder; messages are handled in the callback, which always returns false.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE:
                    try {
                        // UPDATE puts the account from msg.obj in the box, takes its password and
                        // closes the drop-down; a wrong object type is swallowed by the catch.
                        AccountInfo accountInfo = (AccountInfo) msg.obj;
                        mCurrentAccount = accountInfo.getUsername();
                        mEditAccount.setText(AccountUtils.formatAccount(accountInfo.getUsername()));
                        mPwd = accountInfo.getPassword();
                        mEditAccount.dismissDropDown();
                    } catch (Exception e) {
                    }
                    break;
                case EQUIP:
                    // EQUIP checks the network when it fires, 1.5 s after the file read; if
                    // offline it shows a toast and does not retry.
                    if (!NetworkUtils.isNetworkConnected(getContext())) {
                        ToastUtils.show(getContext(), "请先连接网络");
                        return false;
                    }
                    AccountManager.getInstance().getUnameByEquip(resultCallback);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    );

    @Override
    public void updataViewHolder(Message msg) {
    }

    /**
     * Splits the saved string on "&#&" and fills account, password, uid and token in that order,
     * as far as the parts go. Example: "bob&#&pw" sets lastAccount "bob" and lastPass "pw", and
     * leaves uid and token empty. More than four parts sets nothing.
     */
    public void showLastLoginHistory() {
        try {
            String lastUserInfo = PreferenceUtils.getLastUserLogin(getContext());
            String[] infos = lastUserInfo.split("&#&");
            if (infos.length == 4) {
                lastAccount = infos[0];
                lastPass = infos[1];
                lastUid = infos[2];
                lastToken = infos[3];
            } else if (infos.length == 3) {
                lastAccount = infos[0];
                lastPass = infos[1];
                lastUid = infos[2];
            } else if (infos.length == 2) {
                lastAccount = infos[0];
                lastPass = infos[1];
            } else if (infos.length == 1) {
                lastAccount = infos[0];
            }
            // An empty saved string splits to a single "", so the box is left alone, as it is for
            // the literal text "null". A null preference throws inside the try and is only
            // printed.
            if (!"".equals(lastAccount) && !"null".equals(lastAccount)) {
                mCurrentAccount = lastAccount;
                mEditAccount.setText(AccountUtils.formatAccount(lastAccount));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
