/*
 * Talks to the account server, keeps the list of saved logins and builds page addresses. Every
 * request goes through post: buildParams makes the common fields, the caller's extras are merged
 * over them, a sign is added when encryption is on, and the map goes to a new HttpRequester.
 * postSession, postGuest and report differ only in whether uid/token are sent and whether a
 * progress dialog shows. Saved accounts live in a name-to-account map plus an ordered name list,
 * which the account methods fill from the account file on first use. After login, saveLoginResult
 * stores the session and then saveAccountRecord moves the account to the front and writes it out.
 */
package com.ralvinex.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.ralvinex.bean.AccountInfo;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.ApiUrls;
import com.ralvinex.net.HttpRequester;
import com.ralvinex.net.JsonParser;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.ResultCallback;
import com.ralvinex.utils.AccountFileUtils;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.Logger;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.crypto.RequestSigner;
import com.xy.xypay.bean.GameEventData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 账号管理：账号服务器的所有请求、本地保存的账号列表、登录后的流程和各个页面的地址。
 * 请求都 POST 到 ApiUrls.getBaseUrl() + NetWorkAction.urlSuffix（取服务器时间是 GET），
 * 带上应用号、设备号和当前登录的 uid/token；encry 配置打开时用 RequestSigner 加 sign 参数。
 * 必须在主线程调用（HttpRequester 的应答 Handler 建在调用线程上）。
 */
public class AccountManager {

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static AccountManager instance;

    /**
     * 为 true 时下一次 LoginSuccessCallback 不再回调登录结果（登录等待页上点了切换账号），用后复位。
     */
    public static boolean skipLoginResult = false;

    /**
     * 初始化配置请求遇到证书校验失败后已重试的次数（InitConfigCallback 最多重试 3 次）。
     */
    int retryCount = 0;

    /**
     * 请求是否签名。第一次用到时从 encry 配置读取，服务器关闭加密后置 false。
     */
    private Boolean useEncrypt;

    /**
     * 本地账号：用户名（手机号登录时为手机号）到账号，第一次用到时从账号文件读入。
     */
    private final Map<String, AccountInfo> accounts = new HashMap<String, AccountInfo>();

    /**
     * 下拉列表里的用户名顺序，最近登录的在前。
     */
    private final List<String> accountNames = new ArrayList<String>();

    /**
     * Set to true before the file is read, so the file is read at most once per process. While the
     * app context is still null it stays false, so a later call tries again.
     */
    private boolean accountsLoaded = false;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private AccountManager() {
    }

    /**
     * Synchronized so two threads calling at the same time cannot each create an instance.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    // ------------------------------------------------------------------ 请求公共部分

    private static Context appContext() {
        // Static context used by every method that takes no Context argument; loadAccounts returns
        // early when it is null.
        return BaseAnchorImpl.sAppContext;
    }

    /**
     * 每个请求都带的参数：应用号、设备号、渠道号、系统和时间；withSession 时再带当前登录的 uid 和 token。
     */
    private HashMap<String, String> buildParams(Context context, boolean withSession) {
        // A plain HashMap, so entry order carries no meaning; buildPageUrl sorts the keys itself
        // when it builds a URL.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appid", PreferenceUtils.getAppid(context));
        params.put("did", PreferenceUtils.getDid(context));
        params.put("ad", PreferenceUtils.getAds(context));
        params.put("os", "android");
        // Unix time in seconds, truncated: 1700000000999 ms becomes "1700000000".
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        if (withSession) {
            params.put("uid", PreferenceUtils.getUid(context));
            params.put("token", PreferenceUtils.getToken(context));
        }
        return params;
    }

    /**
     * 设备和应用信息，初始化和设备上报时附带。
     */
    private Map<String, String> deviceParams(Context context) {
        // Merged into the request by post through putAll, so any key here replaces a common key
        // with the same name.
        Map<String, String> params = new HashMap<String, String>();
        params.put("imei", PreferenceUtils.getIMEI(context));
        params.put("mac", PreferenceUtils.getMacAddr(context));
        // String.valueOf turns a null field into the text "null" rather than leaving a null value
        // in the map.
        params.put("model", String.valueOf(Build.MODEL));
        params.put("os_version", String.valueOf(Build.VERSION.RELEASE));
        if (context != null) {
            params.put("package", context.getPackageName());
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                params.put("version_name", String.valueOf(info.versionName));
                params.put("version_code", String.valueOf(info.versionCode));
            } catch (Exception e) {
                Logger.e("read package info failed: " + e.getMessage());
            }
        }
        return params;
    }

    private boolean isEncrypt(Context context) {
        // null means the setting has not been read yet. It is read from preferences once and then
        // cached, and after onEncryptDisabled it stays false for the life of this instance.
        if (useEncrypt == null) {
            useEncrypt = PreferenceUtils.isEncry(context);
        }
        return useEncrypt;
    }

    /**
     * 加密打开时加上 sign：RequestSigner 对除 sign 外的全部参数签名，密钥为应用号。
     */
    private void sign(Context context, Map<String, String> params) {
        if (isEncrypt(context)) {
            // The appid already in the map is the key, so the sign must be computed after
            // buildParams. If the signer returns null, the request goes out unsigned.
            String sign = RequestSigner.sign(params, params.get("appid"));
            if (sign != null) {
                params.put("sign", sign);
            }
        }
    }

    /**
     * 公共参数加 extra，签名后 POST；progress 时显示加载框。
     */
    @SuppressWarnings("unchecked")
    private void post(ResultCallback callback, NetWorkAction action, Context context, boolean withSession,
                      Map<String, String> extra, boolean progress) {
        // Extras are merged after the common fields, so an extra with the same key wins;
        // accountLogin relies on this to send its own uid and token.
        Map<String, String> params = buildParams(context, withSession);
        if (extra != null) {
            params.putAll(extra);
        }
        HttpRequester requester = new HttpRequester(callback, action);
        // Signing must come after putAll so that the extra fields are covered by the sign.
        sign(context, params);
        if (progress) {
            requester.postWithProgress(ApiUrls.getBaseUrl(), params);
        } else {
            requester.postSilently(ApiUrls.getBaseUrl(), params);
        }
    }

    /**
     * 登录后的请求：带 uid/token，显示加载框。
     */
    private void postSession(ResultCallback callback, NetWorkAction action, Map<String, String> extra) {
        post(callback, action, appContext(), true, extra, true);
    }

    /**
     * 登录前的请求（登录、注册、验证码）：不带旧的 uid/token，显示加载框。
     */
    private void postGuest(ResultCallback callback, NetWorkAction action, Map<String, String> extra) {
        post(callback, action, appContext(), false, extra, true);
    }

    /**
     * 上报：带 uid/token，不显示加载框，应答不处理。
     */
    private void report(Context context, NetWorkAction action, Map<String, String> extra) {
        // A new callback object is made for each report, so concurrent reports do not share state.
        post(new NoopCallback(this), action, context, true, extra, false);
    }

    /**
     * Reads the arguments as key, value pairs. A null value becomes "", and a trailing key without
     * a value is dropped: map("a", "1", "b") gives {a=1}, because at i=2 the check 3 < 3 fails.
     */
    private static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return map;
    }

    // ------------------------------------------------------------------ 初始化与上报

    /**
     * 初始化配置请求，应答由 InitConfigCallback 存到配置里（加密、悬浮球和各功能开关）。
     */
    public void requestInitConfig(Context context) {
        // Sent without uid/token and without a progress dialog; the device fields are the extras.
        post(new InitConfigCallback(this, context), NetWorkAction.EVENT_INIT_CONFIG, context, false,
                deviceParams(context), false);
    }

    /**
     * 服务器关闭了加密：之后的请求不再签名。
     */
    void onEncryptDisabled() {
        // Changes only the cached flag; the stored encry preference is not rewritten here.
        useEncrypt = false;
    }

    /**
     * 登录页打开时上报应用版本和设备。
     */
    public void reportUpgrade() {
        Context context = appContext();
        report(context, NetWorkAction.EVENT_REPORT_UPGRADE, deviceParams(context));
    }

    /**
     * 上报设备信息（支付前实名认证被关掉时）。
     */
    public void reportDeviceInfo(Context context) {
        report(context, NetWorkAction.EVENT_REPORT_DEVICE, deviceParams(context));
    }

    /**
     * 悬浮球/用户中心的点击上报，key 如 "ball_5"，group 如 "ball"。
     */
    public void reportClickEvent(String key, String group) {
        report(appContext(), NetWorkAction.EVENT_REPORT_CLICK, map("key", key, "group", group));
    }

    /**
     * 带状态的点击上报（如 "1" 移动网络、"2" WiFi）。
     */
    public void reportClickEventStatus(String key, String group, String status) {
        report(appContext(), NetWorkAction.EVENT_REPORT_CLICK, map("key", key, "group", group, "status", status));
    }

    /**
     * 热启动/热结束上报，type 为 "hotStart" 或 "hotEnd"。
     */
    public void reportHotActivation(Context context, String type) {
        report(context, NetWorkAction.EVENT_HOT_ACTIVATION, map("type", type));
    }

    /**
     * 角色数据上报；同时记下角色和区服，领礼包时要用。
     */
    public void reportGameEvent(Context context, GameEventData data) {
        // The role and server are stored before the report, so getGiftList and doGetGift send them
        // later. data must not be null.
        PreferenceUtils.setRole_id(context, data.role_id);
        PreferenceUtils.setRoleName(context, data.role_name);
        PreferenceUtils.setSid(context, data.server_id);
        PreferenceUtils.setServerName(context, data.server_name);
        // Any null field in data is sent as "" by map.
        report(context, NetWorkAction.EVENT_GAME_EVENT, map("data_type", data.data_type, "role_id", data.role_id,
                "role_name", data.role_name, "server_id", data.server_id, "server_name", data.server_name,
                "level", data.level, "job", data.job));
    }

    public void reportCreateRole(Context context, String roleId, String serverId, String roleName) {
        report(context, NetWorkAction.EVENT_CREATE_ROLE, map("role_id", roleId, "server_id", serverId,
                "role_name", roleName));
    }

    public void reportRoleLogin(Context context, String roleId, String serverId, String roleName, String level,
                                String job) {
        report(context, NetWorkAction.EVENT_ROLE_LOGIN, map("role_id", roleId, "server_id", serverId,
                "role_name", roleName, "level", level, "job", job));
    }

    /**
     * 取服务器时间（GET），回调拿到的是原始应答字符串，其中有 "time"。
     */
    @SuppressWarnings("unchecked")
    public static void getTimestamp(ResultCallback callback) {
        // 参数直接拼在地址上，不签名
        new HttpRequester(callback, NetWorkAction.EVENT_GET_TIMESTAMP).getAsync(ApiUrls.getBaseUrl(),
                getInstance().buildParams(appContext(), true));
    }

    // ------------------------------------------------------------------ 登录与注册

    /**
     * 用保存的 uid/token 验证登录是否还有效。
     */
    public static void checkLogin(ResultCallback callback) {
        // Static shortcut to the singleton; it needs the uid/token already saved in preferences.
        getInstance().postSession(callback, NetWorkAction.EVENT_CHECK_LOGIN, null);
    }

    /**
     * 已保存账号登录；uid/token 是上次登录记下的，可以为空。
     */
    public void accountLogin(ResultCallback callback, String account, String password, String uid, String token) {
        // Goes out as a guest request, so uid and token come only from these arguments; null ones
        // are sent as "".
        postGuest(callback, NetWorkAction.EVENT_ACCOUNT_LOGIN, map("username", account, "password", password,
                "uid", uid, "token", token));
    }

    public void loginWithPassword(ResultCallback callback, String account, String password) {
        postGuest(callback, NetWorkAction.EVENT_LOGIN, map("username", account, "password", password));
    }

    /**
     * 查这台设备上玩过的账号（按 did）。
     */
    public void getUnameByEquip(ResultCallback callback) {
        postGuest(callback, NetWorkAction.EVENT_GET_UNAME_BY_EQUIP, null);
    }

    /**
     * 取一个可注册的随机用户名。
     */
    public void getRandomLogin(ResultCallback callback) {
        postGuest(callback, NetWorkAction.EVENT_GET_RANDOM_LOGIN, null);
    }

    public void accountRegister(ResultCallback callback, String account, String password) {
        // Shares its action with oneKeyRegister; only reg_type and the username field tell the two
        // requests apart.
        postGuest(callback, NetWorkAction.EVENT_PWD_REG, map("reg_type", "account", "username", account,
                "password", password));
    }

    /**
     * 一键注册：用户名由服务器生成。
     */
    public void oneKeyRegister(ResultCallback callback, String password) {
        postGuest(callback, NetWorkAction.EVENT_PWD_REG, map("reg_type", "onekey", "password", password));
    }

    public void requestFindPwdCode(ResultCallback callback, String phone) {
        postGuest(callback, NetWorkAction.EVENT_FIND_PWD_GET_CODE, map("phone", phone));
    }

    public void checkPwdCode(ResultCallback callback, String phone, String code) {
        postGuest(callback, NetWorkAction.EVENT_CHECK_PWD_CODE, map("phone", phone, "code", code));
    }

    public void resetMobPassword(ResultCallback callback, String phone, String code, String password) {
        postGuest(callback, NetWorkAction.EVENT_FIND_PWD_RESET, map("phone", phone, "code", code,
                "password", password));
    }

    /**
     * 手机号加验证码登录，号码没注册过时用 password 注册（应答 action_type 为 "reg"）。
     */
    public void mobileLoginRegister(Context context, ResultCallback callback, String mobile, String code,
                                    String password) {
        postGuest(callback, NetWorkAction.EVENT_MOB_LOGIN_REG, map("phone", mobile, "code", code,
                "password", password));
    }

    public void requestNewMobileLoginCode(Context context, ResultCallback callback, String mobile) {
        postGuest(callback, NetWorkAction.EVENT_NEW_MOB_LOGIN_CODE, map("phone", mobile));
    }

    /**
     * 手机号注册的验证码。
     */
    public void requestMobCode(ResultCallback callback, String phone) {
        // Shares its action with requestMobLoginSms; only the type value ("reg" or "login")
        // differs.
        postGuest(callback, NetWorkAction.EVENT_GET_MOB_CODE, map("phone", phone, "type", "reg"));
    }

    /**
     * 手机号短信登录的验证码。
     */
    public void requestMobLoginSms(ResultCallback callback, String phone) {
        postGuest(callback, NetWorkAction.EVENT_GET_MOB_CODE, map("phone", phone, "type", "login"));
    }

    public void mobLogin(ResultCallback callback, String phone, String code) {
        postGuest(callback, NetWorkAction.EVENT_MOB_LOGIN, map("phone", phone, "code", code));
    }

    public void registerMobile(ResultCallback callback, String phone, String password, String code) {
        postGuest(callback, NetWorkAction.EVENT_NEW_MOB_REG, map("phone", phone, "password", password,
                "code", code));
    }

    // ------------------------------------------------------------------ 本地账号

    private void loadAccounts() {
        // Every public account method calls this first, so the map and list are filled from the
        // file before they are read or changed.
        if (accountsLoaded || appContext() == null) {
            return;
        }
        accountsLoaded = true;
        for (AccountInfo info : AccountFileUtils.readAccounts(appContext())) {
            // If the file holds the same name more than once, only the first entry is kept, so
            // each name appears once and the list follows file order.
            if (!accounts.containsKey(info.getUsername())) {
                accounts.put(info.getUsername(), info);
                accountNames.add(info.getUsername());
            }
        }
    }

    /**
     * 本地账号，以用户名（手机号登录的以手机号）为键。
     */
    public Map<String, AccountInfo> getAccounts() {
        // Returns the internal map itself, so a change made by a caller changes the saved accounts
        // in memory.
        loadAccounts();
        return accounts;
    }

    /**
     * 下拉列表的用户名，最近登录的在前。返回副本。
     */
    public List<String> getAccountNames() {
        loadAccounts();
        // Returns a copy, so a caller cannot reorder or change the internal list.
        return new ArrayList<String>(accountNames);
    }

    /**
     * 删掉一个本地账号（内存和账号文件）。
     */
    public void removeAccount(String name) {
        loadAccounts();
        // Removing a name that is not present leaves memory unchanged; the file removal is still
        // called.
        accounts.remove(name);
        accountNames.remove(name);
        AccountFileUtils.removeAccountFromFile(name);
    }

    /**
     * 把账号加进内存里的列表（已有的保留其非空的密码、uid、token 和手机号），不写文件。
     */
    public void saveAccount(AccountInfo accountInfo) {
        // A null account or an empty username is ignored, so the map never gets an empty key.
        if (accountInfo == null || StringUtils.isEmpty(accountInfo.getUsername())) {
            return;
        }
        loadAccounts();
        String name = accountInfo.getUsername();
        AccountInfo old = accounts.get(name);
        // Empty new fields fall back to the old ones: old {uid "100", password "abc"} merged with
        // new {uid "", password "xyz"} gives uid "100", password "xyz".
        if (old != null) {
            accountInfo = new AccountInfo(pick(accountInfo.getUid(), old.getUid()),
                    pick(accountInfo.getMobile(), old.getMobile()),
                    pick(accountInfo.getPassword(), old.getPassword()),
                    pick(accountInfo.getToken(), old.getToken()), name);
        } else {
            // A new name goes to the end of the list, while saveAccountRecord puts its name first.
            accountNames.add(name);
        }
        accounts.put(name, accountInfo);
    }

    /**
     * Returns fallback whenever StringUtils.isEmpty treats value as empty.
     */
    private static String pick(String value, String fallback) {
        return StringUtils.isEmpty(value) ? fallback : value;
    }

    /**
     * 记下一个刚登录/改过密码的账号：放到列表最前，写进账号文件，并记为上次登录
     * （lastUserlogin = 名字&#&密码&#&uid&#&token）。uid/token 取当前保存的。
     */
    public void saveAccountRecord(String password, String name) {
        // The literal text "null" is rejected the same way as an empty name.
        if (StringUtils.isEmpty(name) || "null".equals(name)) {
            return;
        }
        Context context = appContext();
        loadAccounts();
        // uid and token are read from preferences, so they must be stored before this call;
        // saveLoginResult stores them first.
        String uid = PreferenceUtils.getUid(context);
        String token = PreferenceUtils.getToken(context);
        AccountInfo old = accounts.get(name);
        // The mobile is the name itself when the name passes isPhoneNumberValid. Otherwise the old
        // account's mobile is kept, or "" when there is no old account.
        String mobile = StringUtils.isPhoneNumberValid(name) ? name : (old == null ? "" : old.getMobile());
        // Unlike saveAccount, this does not fall back to the old password: a null password is
        // stored as "".
        AccountInfo info = new AccountInfo(uid, mobile, password == null ? "" : password, token, name);
        accounts.put(name, info);
        // Remove, then insert at 0, moves an existing name to the front without a duplicate; a new
        // name just lands first.
        accountNames.remove(name);
        accountNames.add(0, name);
        AccountFileUtils.saveAccountToFile(info);
        // The record joins four fields with "&#&": name "p1", password "pw", uid "7", token "tk"
        // gives "p1&#&pw&#&7&#&tk".
        PreferenceUtils.setLastUserLogin(context, name + "&#&" + info.getPassword() + "&#&" + uid + "&#&" + token);
    }

    /**
     * 保存登录/注册应答：uid、token、用户名和实名标志存到配置，账号以 name 记入本地列表和账号文件。
     * 应答 data 里的 uid 可能是 10086.0 这样的数字，小数点后去掉。
     */
    public void saveLoginResult(NetResponse response, String password, String name) {
        Context context = appContext();
        // A null response or null data is read as "", so the JSON lookups below get text in every
        // case.
        String data = response == null || response.getData() == null ? "" : response.getData().toString();
        String uid = JsonParser.getString(data, "uid");
        // Drops everything from the first dot on: "42.0" becomes "42".
        if (uid.contains(".")) {
            uid = uid.substring(0, uid.indexOf("."));
        }
        String token = JsonParser.getString(data, "token");
        String username = JsonParser.getString(data, "username");
        // The server's username goes to the preferences when present. The saved-account record
        // below still uses the name passed in.
        if (StringUtils.isEmpty(username)) {
            username = name;
        }
        PreferenceUtils.setUid(context, uid);
        PreferenceUtils.setToken(context, token);
        PreferenceUtils.setUserName(context, username);
        PreferenceUtils.setAccountName(context, username);
        int idcard = JsonParser.getInt(data, "idcard");
        // -1 is stored as 0; any other value is stored as it is.
        PreferenceUtils.setIdCard(context, idcard == -1 ? 0 : idcard);
        // Must come last, because saveAccountRecord reads the uid and token stored just above.
        saveAccountRecord(password, name);
    }

    // ------------------------------------------------------------------ 登录后的流程

    /**
     * 登录成功后：查实名状态，AdultDialogCallback 按状态弹防沉迷实名框或直接 initFloatBall，
     * 最后 LoginSuccessCallback 回调登录结果，并弹出"切换账号"提示。
     */
    public void loadResourceId(Context context) {
        // Starts the post-login chain with a progress dialog; the rest of the flow runs in
        // AdultDialogCallback.
        postSession(new AdultDialogCallback(this, context), NetWorkAction.EVENT_REAL_NAME_STATUS, null);
    }

    /**
     * 快速登录后的同一流程（AdultDialogPlainCallback）：快速登录已有账号提示，不再弹"切换账号"提示。
     */
    public void loadAppResources(Context context) {
        postSession(new AdultDialogPlainCallback(this, context), NetWorkAction.EVENT_REAL_NAME_STATUS, null);
    }

    /**
     * 实名认证后重新查一次实名状态，只更新是否成年。
     */
    public void loadResourceIdOnce() {
        // Silent request with no progress dialog; the session is still sent.
        post(new AdultSaveCallback(this), NetWorkAction.EVENT_REAL_NAME_STATUS, appContext(), true, null, false);
    }

    /**
     * 记下实名状态应答里的 resource_id（页面地址会带上它）。
     */
    public static void saveResourceId(NetResponse response) {
        // Only a successful response (code 0) with data is used; anything else leaves the stored
        // value unchanged.
        if (response == null || response.getCode() != 0 || response.getData() == null) {
            return;
        }
        String resourceId = JsonParser.getString(response.getData().toString(), "resource_id");
        // An empty resource_id also keeps the previously stored one.
        if (!StringUtils.isEmpty(resourceId)) {
            PreferenceUtils.setResourceId(appContext(), resourceId);
        }
    }

    /**
     * 登录流程的最后一步：取账号信息（是否绑定手机），由 LoginSuccessCallback 回调登录结果、
     * 显示悬浮球并关闭登录页；showChangeAccount 为 true 时弹出"切换账号"提示。
     */
    public void initFloatBall(Context context, boolean showChangeAccount) {
        // The flag goes to the callback, which decides whether to show the switch-account prompt.
        postSession(new LoginSuccessCallback(this, context, showChangeAccount), NetWorkAction.EVENT_GET_ACCOUNT_INFO,
                null);
    }

    public void bindIdCard(ResultCallback callback, String realName, String idCard) {
        postSession(callback, NetWorkAction.EVENT_BIND_IDCARD, map("realname", realName, "idcard", idCard));
    }

    // ------------------------------------------------------------------ 用户中心

    /**
     * 账号信息：nick、phone、idcard、bundle。
     */
    public static void getAccountInfo(ResultCallback callback) {
        getInstance().postSession(callback, NetWorkAction.EVENT_GET_ACCOUNT_INFO, null);
    }

    public static void changeNick(ResultCallback callback, String nick) {
        getInstance().postSession(callback, NetWorkAction.EVENT_CHANGE_NICK, map("nick", nick));
    }

    /**
     * 注销账号。
     */
    public void logoutAccount(ResultCallback callback) {
        postSession(callback, NetWorkAction.EVENT_LOG_OUT, null);
    }

    public void changePassword(ResultCallback callback, String oldPassword, String newPassword,
                               String confirmPassword) {
        postSession(callback, NetWorkAction.EVENT_CHANGE_PWD, map("old_password", oldPassword,
                "password", newPassword, "confirm_password", confirmPassword));
    }

    /**
     * 用绑定手机改密码的验证码。
     */
    public void requestFindMobileCode(ResultCallback callback, String phone) {
        postSession(callback, NetWorkAction.EVENT_FIND_MOBILE_GET_CODE, map("phone", phone));
    }

    public void findPasswordByMobile(ResultCallback callback, String phone, String code, String password) {
        postSession(callback, NetWorkAction.EVENT_FIND_PWD_BY_MOBILE, map("phone", phone, "code", code,
                "password", password));
    }

    public void requestBoundMobileCode(ResultCallback callback, String phone) {
        postSession(callback, NetWorkAction.EVENT_BOUND_MOBILE_GET_CODE, map("phone", phone));
    }

    public void boundMobile(ResultCallback callback, String phone, String code) {
        postSession(callback, NetWorkAction.EVENT_BOUND_MOBILE, map("phone", phone, "code", code));
    }

    public void getForumUrl(ResultCallback callback) {
        postSession(callback, NetWorkAction.EVENT_GET_FORUM_URL, null);
    }

    /**
     * 实名红点状态（data.auth）。
     */
    public void getForumStatus(ResultCallback callback) {
        // Silent, unlike the other user-centre requests, which show a progress dialog.
        post(callback, NetWorkAction.EVENT_GET_FORUM_STATUS, appContext(), true, null, false);
    }

    /**
     * 礼包列表，带上报过的角色和区服。
     */
    public void getGiftList(ResultCallback callback) {
        Context context = appContext();
        // Role and server are the values last stored by reportGameEvent.
        postSession(callback, NetWorkAction.EVENT_GET_GIFT_LIST, map("role_id", PreferenceUtils.getRole_id(context),
                "server_id", PreferenceUtils.getSid(context)));
    }

    public void doGetGift(ResultCallback callback, String cid) {
        Context context = appContext();
        // Sends the role name as well, again taken from the values stored by reportGameEvent.
        postSession(callback, NetWorkAction.EVENT_DO_GET_GIFT, map("cid", cid,
                "role_id", PreferenceUtils.getRole_id(context), "server_id", PreferenceUtils.getSid(context),
                "role_name", PreferenceUtils.getRoleName(context)));
    }

    // ------------------------------------------------------------------ 页面地址

    /**
     * 基础地址 + path + 查询参数（公共参数，withSession 时带 uid/token，加密时带 sign）。
     */
    private String buildPageUrl(String path, boolean withSession, Map<String, String> extra) {
        Context context = appContext();
        Map<String, String> params = buildParams(context, withSession);
        if (withSession) {
            // resource_id is added only with a session, so the protocol and privacy pages carry no
            // session fields.
            params.put("resource_id", PreferenceUtils.getResourceId(context));
        }
        if (extra != null) {
            // Extras replace common keys, so getKefuUrl's time replaces the local time from
            // buildParams.
            params.putAll(extra);
        }
        // The sign covers every field already in the map, including resource_id and the extras.
        sign(context, params);
        StringBuilder sb = new StringBuilder(ApiUrls.getBaseUrl()).append(path).append("?");
        boolean first = true;
        // The TreeMap sorts the keys, so the query string has a fixed order: keys {time, appid,
        // os} give "appid=…&os=android&time=…". Keys are written as they are; only values are
        // encoded.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (!first) {
                sb.append("&");
            }
            first = false;
            sb.append(entry.getKey()).append("=").append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * A null value becomes "", and spaces and reserved characters are escaped: "a b&c" becomes
     * "a+b%26c". Every Java platform must support UTF-8, so the catch branch is not expected to
     * run.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public String getProtocolUrl() {
        // No session, so the query has no uid, token or resource_id.
        return buildPageUrl("/page/protocol", false, null);
    }

    public String getPrivacyUrl() {
        return buildPageUrl("/page/privacy", false, null);
    }

    public String getServiceUrl() {
        return buildPageUrl("/page/service", true, null);
    }

    public String getGamesUrl() {
        return buildPageUrl("/page/games", true, null);
    }

    public String getPayLogUrl() {
        return buildPageUrl("/page/pay_log", true, null);
    }

    public String getWelfareMoreUrl() {
        return buildPageUrl("/page/welfareMore", true, null);
    }

    /**
     * 客服页地址，time 为服务器时间（getTimestamp 的应答）。
     */
    public String getKefuUrl(String time) {
        // The server time passed here replaces the local time in the query and is covered by the
        // sign.
        return buildPageUrl("/page/kefu", true, map("time", time));
    }
}
