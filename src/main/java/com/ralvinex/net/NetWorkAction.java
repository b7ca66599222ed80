/*
 * Names every request the SDK sends to the account server and fixes the path each one goes to.
 * Callers pick a constant to send a request, and reply handlers compare the constant they get
 * back. BindPhoneActivity, for example, tells EVENT_BOUND_MOBILE_GET_CODE from EVENT_BOUND_MOBILE
 * this way.
 */
package com.ralvinex.net;

/**
 * 账号服务器的请求。urlSuffix 接在 ApiUrls.getBaseUrl() 之后组成请求地址；
 * 应答以同一个常量交给 ResultCallback.onSuccess。
 */
public enum NetWorkAction {
    // 初始化与上报
    EVENT_INIT_CONFIG("/sdk/init"),
    /**
     * Each suffix starts with "/" because it is appended directly to the base address, so
     * "/report/upgrade" gives base + "/report/upgrade".
     */
    EVENT_REPORT_UPGRADE("/report/upgrade"),
    EVENT_REPORT_DEVICE("/report/device"),
    EVENT_REPORT_CLICK("/report/click"),
    EVENT_HOT_ACTIVATION("/report/hot_activation"),
    EVENT_GAME_EVENT("/report/game_event"),
    EVENT_CREATE_ROLE("/report/create_role"),
    EVENT_ROLE_LOGIN("/report/role_login"),
    // GET 请求：参数以 "&k=v" 接在后面，所以这里带上 "?"
    EVENT_GET_TIMESTAMP("/common/time?"),

    // 登录与注册
    EVENT_CHECK_LOGIN("/user/check_token"),
    /**
     * Login and register paths sit under /user, while the SMS code requests they depend on sit
     * under /sms.
     */
    EVENT_ACCOUNT_LOGIN("/user/account_login"),
    EVENT_LOGIN("/user/login"),
    EVENT_GET_UNAME_BY_EQUIP("/user/device_accounts"),
    EVENT_GET_RANDOM_LOGIN("/user/random_name"),
    EVENT_PWD_REG("/user/register"),
    EVENT_CHECK_MOBILE("/user/check_mobile"),
    EVENT_NEW_MOB_LOGIN_CODE("/sms/mobile_login_code"),
    EVENT_MOB_LOGIN_REG("/user/mobile_login_register"),
    EVENT_GET_MOB_CODE("/sms/mobile_code"),
    EVENT_MOB_LOGIN("/user/mobile_login"),
    EVENT_NEW_MOB_REG("/user/mobile_register"),

    // 找回密码
    EVENT_FIND_PWD_GET_CODE("/sms/find_pwd_code"),
    EVENT_CHECK_PWD_CODE("/sms/check_find_pwd_code"),
    EVENT_FIND_PWD_RESET("/user/reset_password"),

    // 实名与防沉迷
    EVENT_REAL_NAME_STATUS("/user/real_name_status"),
    EVENT_BIND_IDCARD("/user/bind_idcard"),

    // 用户中心
    EVENT_GET_ACCOUNT_INFO("/user/info"),
    EVENT_CHANGE_NICK("/user/change_nick"),
    /**
     * Despite its name, this constant targets account cancellation, not session logout.
     */
    EVENT_LOG_OUT("/user/cancel_account"),
    EVENT_CHANGE_PWD("/user/change_password"),
    EVENT_FIND_MOBILE_GET_CODE("/sms/modify_pwd_code"),
    EVENT_FIND_PWD_BY_MOBILE("/user/modify_password_by_mobile"),
    EVENT_BOUND_MOBILE_GET_CODE("/sms/bind_phone_code"),
    EVENT_BOUND_MOBILE("/user/bind_phone"),
    EVENT_GET_FORUM_URL("/forum/url"),
    EVENT_GET_FORUM_STATUS("/forum/status"),
    EVENT_GET_GIFT_LIST("/gift/list"),
    /**
     * The last constant ends the list with ";"; new ones go before it.
     */
    EVENT_DO_GET_GIFT("/gift/receive");

    /**
     * Public and final, so a constant's path is fixed once the enum loads.
     */
    public final String urlSuffix;

    /**
     * Stores the suffix as written; no slash or "?" is added here.
     */
    NetWorkAction(String urlSuffix) {
        this.urlSuffix = urlSuffix;
    }
}
