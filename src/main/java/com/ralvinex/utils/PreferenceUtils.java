/*
 * Stores the SDK's login, account, device-identity and feature-switch values in Android
 * SharedPreferences, each exposed as a static get/set pair keyed by the string constants below.
 * Nearly every pair uses the file named by XY_LOGIN_TOKEN, either directly or through four private
 * typed helpers. The float-window-showing flag has its own file, and the beta-plugin flag lives in
 * the SETTING file. Most accessors accept a null Context and swallow storage exceptions, so
 * getters fall back to a per-key default and setters write nothing. getIMEI, getMacAddr and
 * getAppid add fallbacks beyond the stored value: the did file, the telephony service,
 * MacAddressUtils or AppInfoUtils.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.draritia.event.util.DidFileUtils;

/**
 * A static-only class with no mutable fields. Each accessor reopens its preferences file through
 * the Context passed in, so this class keeps no in-memory copy that could drift from disk.
 */
public class PreferenceUtils {

    /**
     * These values are the names actually stored on disk, and changing any string makes data saved
     * under the old name unreachable. IMEI holds whichever ID getIMEI settled on, which may be a
     * telephony ID, a MAC address or an "A"-prefixed timestamp.
     */
    public static final String IMEI = "imei";
    public static final String MACADDR = "macaddr";//Mac地址
    public static final String APPID = "appid";
    public static final String SID = "sid";
    public static final String TOKEN = "token";
    public static final String NAME = "userName";
    public static final String NICK = "nick";
    public static final String UID = "uid";
    public static final String PHONE = "phone";
    public static final String USER_LIST = "userlist";
    public static final String PHONE_USER_LIST = "phoneuserlist";
    public static final String LAST_USER_LOGIN = "lastUserlogin";
    public static final String LAST_PHONE_LOGIN = "lastPhoneLogin";
    /**
     * A boolean key read by isFloat. It is distinct from FLOAT_OPEN, which holds an int, and from
     * FLOATWINDOW_SHOWING, which is stored in a different file.
     */
    public static final String FLOAT_SHOW_STATE = "float";//悬浮窗显示状态
    public static final String FLOAT_OPEN = "float_open";
    public static final String FORBID_FLOATWIN_TIP_SHOW = "forbidfloatwintipshow";
    public static final String FIRST_START = "firststart";
    public static final String ENCRY = "encry";
    public static final String RED_POINT = "red_point";
    public static final String FORUM = "forum";
    public static final String GAME = "game";
    public static final String QUICK_LOGIN = "quick_login";
    public static final String REAL_NAME_LOGIN = "real_name_login";
    public static final String WELFARE = "welfare";
    public static final String IS_ADULT = "is_adult";
    public static final String REAL_NAME = "real_name";
    public static final String REAL_NAME_QUICK_LOGIN = "real_name_quick_login";
    public static final String REAL_NAME_PAY = "real_name_pay";
    public static final String PRIVACY = "privacy";
    public static final String ACTIVATION = "activation";
    public static final String REAL_NAME_SCOPE = "real_name_scope";
    public static final String SDK_ACTIVATION = "sdk_activation";
    /**
     * X_AD and RESOURCE_ID are read with a "-1" default, unlike the other string keys here, which
     * default to "".
     */
    public static final String X_AD = "x_ad";
    public static final String RESOURCE_ID = "resource_id";
    public static final String LODING = "loding";
    public static final String GRAVITY = "gravity";
    public static final String ACCOUNTNAME = "accountName";
    /**
     * PRIVATE_VERSION and PRIVATE_VERSION_VIS are both read with a -1 default and compared by
     * checkClickNewBtnVis.
     */
    public static final String PRIVATE_VERSION = "private_version";
    public static final String PRIVATE_VERSION_VIS = "private_version_vis";
    public static final String ACCOUNT_REG = "account_reg";
    public static final String IS_ID_CARD = "is_id_card";
    public static final String ROLE_ID = "role_id";
    public static final String ROLE_NAME = "role_name";
    public static final String SERVER_NAME = "server_name";
    public static final String CHANGE_ACCOUNT = "change_account";
    public static final String SEND_PHONE_MSG = "send_phone_msg";
    public static final String DOWNLOAD_MGBOX = "download_mgbox";
    public static final String DOWNLOAD_MGBOX_URL = "download_mgbox_url";
    public static final String NOTIFY_MGBOX = "notify_mgbox";
    public static final String FLOATWINDOW_SHOWING = "floatwindow_showing";
    /**
     * This is a preferences file name, not a key. Nearly every accessor and all four private
     * helpers open this file.
     */
    public static final String XY_LOGIN_TOKEN = "com.xylogin.token";
    /**
     * A separate file name used only for the FLOATWINDOW_SHOWING boolean, so that flag is stored
     * apart from everything under XY_LOGIN_TOKEN.
     */
    public static final String FLOATWINDOW_SHOWING_SP = "com.xylogin.floatwindow.showing";
    public static final String KEFU_SWITCH = "kefu_switch";
    /**
     * Read and written only through setDid/getDid. It does not touch the IMEI key or the did file
     * used by getIMEI.
     */
    public static final String RANDOM_DID = "random_did";

    /**
     * A third file name. Only the BETA_PLUGIN flag is read from or written to it.
     */
    public static final String SETTING = "settings";
    public static final String BETA_PLUGIN = "useBetaPlugin";

    // 悬浮球显示
    public static void setFloatWindowShowing(Context ctx, boolean value) {

        // A null Context returns before any write, so the stored flag keeps its previous value.
        if (ctx == null) {
            return;
        }

        try {
            SharedPreferences.Editor sp = ctx.getSharedPreferences(FLOATWINDOW_SHOWING_SP,
                    Context.MODE_PRIVATE).edit();
            sp.putBoolean(FLOATWINDOW_SHOWING, value);
            // commit() writes synchronously and its boolean result is ignored, so a failed write
            // leaves the old value without any signal to the caller.
            sp.commit();
        } catch (Exception e) {

        }
    }

    /**
     * Returns false when the flag was never set, when ctx is null, or when the read throws, so
     * callers cannot tell these cases apart.
     */
    public static boolean isFloatWindowShowing(Context ctx) {
        if (ctx == null)
            return false;

        try {
            return ctx.getSharedPreferences(FLOATWINDOW_SHOWING_SP, Context.MODE_PRIVATE)
                    .getBoolean(FLOATWINDOW_SHOWING, false);
        } catch (Exception e) {

        }
        return false;
    }

    // SDK激活
    public static void setSDKActivation(Context ctx, boolean value) {
        if (ctx == null) {
            return;
        }
        // sp is used only inside the try. A failure in getSharedPreferences, edit or commit falls
        // to the empty catch and nothing is written.
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(SDK_ACTIVATION, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public static boolean isSDKActivation(Context ctx) {
        if (ctx == null) {
            return false;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            return sp.getBoolean(SDK_ACTIVATION, false);
        } catch (Exception e) {
        }
        return false;
    }

    // 激活
    public static boolean isActivation(Context ctx) {
        if (ctx == null) {
            return false;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            return sp.getBoolean(ACTIVATION, false);
        } catch (Exception e) {
        }
        return false;
    }

    public static void setActivation(Context ctx, boolean value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(ACTIVATION, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    // 用户协议
    public static boolean isAgreePrivacy(Context ctx) {
        if (ctx == null) {
            return false;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            return sp.getBoolean(PRIVACY, false);
        } catch (Exception e) {
        }
        return false;
    }

    public static void setAgreePrivacy(Context ctx, boolean value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(PRIVACY, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    // 悬浮球显示
    public static void setFloat(Context ctx, boolean value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(FLOAT_SHOW_STATE, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the same FLOAT_SHOW_STATE key that setFloat writes. This is independent of
     * isFloatWindowShowing, which reads another file.
     */
    public static boolean isFloat(Context ctx) {
        if (ctx == null) {
            return false;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            return sp.getBoolean(FLOAT_SHOW_STATE, false);
        } catch (Exception e) {
        }
        return false;
    }

    // 方式
    public static void setGravity(Context ctx, int value) {
        setIntSharePrefence(ctx, GRAVITY, value);
    }

    public static int getGravity(Context ctx) {
        return getIntSharPrefence(ctx, GRAVITY, 0);
    }

    // 悬浮窗开启关闭设置
    public static void setFloatOpen(Context ctx, int value) {
        setIntSharePrefence(ctx, FLOAT_OPEN, value);
    }

    /**
     * Despite the "is" prefix this returns the stored int, 0 when unset or unreadable, and callers
     * must compare it themselves. The same holds for the other int-returning "is" getters below.
     */
    public static int isFloatOpen(Context ctx) {
        return getIntSharPrefence(ctx, FLOAT_OPEN, 0);
    }

    // 防沉迷设置
    public static void setIdCard(Context ctx, int value) {
        setIntSharePrefence(ctx, IS_ID_CARD, value);
    }

    public static int getIdCard(Context ctx) {
        return getIntSharPrefence(ctx, IS_ID_CARD, 0);
    }

    // 禁止显示悬浮窗提醒
    public static void setForbidFloatWinTipShow(Context ctx, boolean value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(FORBID_FLOATWIN_TIP_SHOW, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Returns false until explicitly set to true.
     */
    public static boolean isForbidFloatWinTipShow(Context ctx) {
        if (ctx == null) {
            return false;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            return sp.getBoolean(FORBID_FLOATWIN_TIP_SHOW, false);
        } catch (Exception e) {
        }
        return false;
    }

    // 第一次启动
    public static void setFirstStart(Context ctx, boolean value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(FIRST_START, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * A missing key reads as true, so a fresh install reports a first start. A null ctx or a read
     * exception returns false instead.
     */
    public static boolean isFirstStart(Context ctx) {
        if (ctx == null) {
            return false;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            return sp.getBoolean(FIRST_START, true);
        } catch (Exception e) {
        }
        return false;
    }

    // 红点设置
    public static void setRedPointOpen(Context ctx, int value) {
        setIntSharePrefence(ctx, RED_POINT, value);
    }

    public static int isRedPointOpen(Context ctx) {
        return getIntSharPrefence(ctx, RED_POINT, 0);
    }

    // 游戏
    public static void setGame(Context ctx, int value) {
        setIntSharePrefence(ctx, GAME, value);
    }

    public static int isGame(Context ctx) {
        return getIntSharPrefence(ctx, GAME, 0);
    }

    // 论坛
    public static void setForum(Context ctx, int value) {
        setIntSharePrefence(ctx, FORUM, value);
    }

    public static int isForum(Context ctx) {
        return getIntSharPrefence(ctx, FORUM, 0);
    }

    // 快速登录
    public static void setQuickLoginOpen(Context ctx, int value) {
        setIntSharePrefence(ctx, QUICK_LOGIN, value);
    }

    public static int isQuickLoginOpen(Context ctx) {
        return getIntSharPrefence(ctx, QUICK_LOGIN, 0);
    }

    // 实名认证登录
    public static void setRealNameLoginOpen(Context ctx, int value) {
        setIntSharePrefence(ctx, REAL_NAME_LOGIN, value);
    }

    /**
     * The default here is 2, unlike the 0 used by most int switches. REAL_NAME_QUICK_LOGIN and
     * REAL_NAME_PAY also default to 2 and REAL_NAME to 1, so an unset key differs from a stored 0.
     */
    public static int isRealNameLoginOpen(Context ctx) {
        return getIntSharPrefence(ctx, REAL_NAME_LOGIN, 2);
    }

    // 福利
    public static void setWelfare(Context ctx, int value) {
        setIntSharePrefence(ctx, WELFARE, value);
    }

    public static int isWelfare(Context ctx) {
        return getIntSharPrefence(ctx, WELFARE, 0);
    }

    // 实名认证
    public static void setRealNameOpen(Context ctx, int value) {
        setIntSharePrefence(ctx, REAL_NAME, value);
    }

    /**
     * REAL_NAME_SCOPE is a separate int from REAL_NAME, with its own 0 default.
     */
    public static void setRealNameScope(Context ctx, int value) {
        setIntSharePrefence(ctx, REAL_NAME_SCOPE, value);
    }

    public static int getRealNameScope(Context ctx) {
        return getIntSharPrefence(ctx, REAL_NAME_SCOPE, 0);
    }

    /**
     * Defaults to 1 when the key was never written, so callers see 1 before any setRealNameOpen
     * call.
     */
    public static int isRealNameOpen(Context ctx) {
        return getIntSharPrefence(ctx, REAL_NAME, 1);
    }

    // 实名认证快速登录
    public static void setRealNameQuickLoginOpen(Context ctx, int value) {
        setIntSharePrefence(ctx, REAL_NAME_QUICK_LOGIN, value);
    }

    public static int isRealNameQuickLoginOpen(Context ctx) {
        return getIntSharPrefence(ctx, REAL_NAME_QUICK_LOGIN, 2);
    }

    // 实名认证支付
    public static void setRealNamePayOpen(Context ctx, int value) {
        setIntSharePrefence(ctx, REAL_NAME_PAY, value);
    }

    public static int isRealNamePayOpen(Context ctx) {
        return getIntSharPrefence(ctx, REAL_NAME_PAY, 2);
    }

    /**
     * Stored as a string, not a boolean, so getAdult returns "" until a value is written.
     */
    public static void setAdult(Context ctx, String value) {
        setStringSharePrefence(ctx, IS_ADULT, value);
    }

    public static String getAdult(Context ctx) {
        return getStrngSharPrefence(ctx, IS_ADULT, "");
    }

    /**
     * The list is stored as one string, and any encoding of its entries is the caller's concern.
     * PHONE_USER_LIST and USER_LIST are independent keys.
     */
    public static void setPhoneUserList(Context ctx, String value) {
        setStringSharePrefence(ctx, PHONE_USER_LIST, value);
    }

    public static String getPhoneUserList(Context ctx) {
        return getStrngSharPrefence(ctx, PHONE_USER_LIST, "");
    }

    public static void setUserList(Context ctx, String value) {
        setStringSharePrefence(ctx, USER_LIST, value);
    }

    public static String getUserList(Context ctx) {
        return getStrngSharPrefence(ctx, USER_LIST, "");
    }

    public static void setLastPhoneLogin(Context ctx, String value) {
        setStringSharePrefence(ctx, LAST_PHONE_LOGIN, value);
    }

    public static String getLastPhoneLogin(Context ctx) {
        return getStrngSharPrefence(ctx, LAST_PHONE_LOGIN, "");
    }

    public static void setLastUserLogin(Context ctx, String value) {
        setStringSharePrefence(ctx, LAST_USER_LOGIN, value);
    }

    public static String getLastUserLogin(Context ctx) {
        return getStrngSharPrefence(ctx, LAST_USER_LOGIN, "");
    }

    /**
     * Overwrites the cached ID that getIMEI checks first. It does not touch the did file, so after
     * the preferences are cleared, getIMEI may return the file's ID rather than this value.
     */
    public static void setIMEI(Context ctx, String value) {
        setStringSharePrefence(ctx, IMEI, value);
    }

    public static void setPhone(Context ctx, String value) {
        setStringSharePrefence(ctx, PHONE, value);
    }

    public static String getPhone(Context ctx) {
        return getStrngSharPrefence(ctx, PHONE, "");
    }

    public static void setUid(Context ctx, String value) {
        setStringSharePrefence(ctx, UID, value);
    }

    public static String getUid(Context ctx) {
        return getStrngSharPrefence(ctx, UID, "");
    }

    public static void setNick(Context ctx, String value) {
        setStringSharePrefence(ctx, NICK, value);
    }

    public static String getNick(Context ctx) {
        return getStrngSharPrefence(ctx, NICK, "");
    }

    public static void setToken(Context ctx, String value) {
        setStringSharePrefence(ctx, TOKEN, value);
    }

    public static String getToken(Context ctx) {
        return getStrngSharPrefence(ctx, TOKEN, "");
    }

    public static void setSid(Context ctx, String value) {
        setStringSharePrefence(ctx, SID, value);
    }

    public static String getSid(Context ctx) {
        return getStrngSharPrefence(ctx, SID, "");
    }

    public static void setMacAddr(Context ctx, String value) {
        setStringSharePrefence(ctx, MACADDR, value);
    }

    /**
     * Only a non-empty stored MAC short-circuits. Otherwise MacAddressUtils is asked on each call
     * and its result is not saved back, so only setMacAddr caches a value. Exceptions from
     * MacAddressUtils are not caught here.
     */
    public static String getMacAddr(Context ctx) {
        String macAdress = getStrngSharPrefence(ctx, MACADDR, "");
        if ("".equals(macAdress)) {
            macAdress = MacAddressUtils.getMacAddress(ctx);
        }
        return macAdress;
    }

    /**
     * Unlike getIMEI, this always makes a fresh ID and replaces both the did file and the cached
     * IMEI. For example, a clock of 1234567890123 ms gives "A1234567890123", and two calls in the
     * same millisecond produce the same ID.
     */
    public static String newDeviceId(Context ctx) {
        if (ctx == null) {
            return "";
        }
        String deviceId = "A" + System.currentTimeMillis();
        DidFileUtils.saveDidToFile(deviceId);
        setIMEI(ctx, deviceId);
        return deviceId;
    }

    // 依次尝试：缓存、文件、设备ID、Mac地址，都没有则生成一个基于时间的ID
    public static String getIMEI(Context ctx) {
        if (ctx == null) {
            return "";
        }
        try {
            String deviceId = getStrngSharPrefence(ctx, IMEI, "");
            // An empty cached value moves on to the did file read through DidFileUtils.
            if (StringUtils.isEmpty(deviceId)) {
                deviceId = DidFileUtils.readDidFromFile();
                if (StringUtils.isEmpty(deviceId)) {
                    // A null service goes to the catch below. The method then returns "" and
                    // nothing is cached. A SecurityException from getDeviceId() (apps may not read
                    // it on current Android) leaves the ID empty for the MAC fallback.
                    TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    try {
                        deviceId = telManager.getDeviceId();
                    } catch (SecurityException e) {
                    }
                    // Reached when getDeviceId returned nothing or threw. The lookup goes through
                    // getMacAddr, so a MAC stored under MACADDR wins over MacAddressUtils.
                    if (StringUtils.isEmpty(deviceId)) {
                        deviceId = getMacAddr(ctx);
                        // The fixed placeholder string compared here is handled like an empty MAC
                        // and falls through to a generated ID. At 1234567890123 ms that ID is
                        // "A1234567890123", and it is saved to the did file so a later loss of the
                        // cache reads it back.
                        if (StringUtils.isEmpty(deviceId) || TextUtils.equals(deviceId, "02:00:00:00:00:00")) {
                            deviceId = "A" + System.currentTimeMillis();
                            DidFileUtils.saveDidToFile(deviceId);
                        }
                    }
                }
            }
            // Runs on every successful path, including when the value came from the cache. Only a
            // generated timestamp ID is also written to the did file; IDs from the file, telephony
            // or MAC are cached in preferences only.
            setIMEI(ctx, deviceId);
            return deviceId;
        } catch (Exception e) {
        }
        // Exceptions from the did file helpers or the MAC lookup also end here, returning ""
        // without caching anything.
        return "";
    }

    public static void setAppid(Context ctx, String value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(APPID, value);
            editor.commit();
        } catch (Exception e) {
        }

    }

    /**
     * A null ctx ends in a catch and returns "". Otherwise a stored APPID wins, and an empty one
     * falls back to AppInfoUtils.getAppId without saving the result, so that lookup repeats on
     * each call until setAppid stores a value.
     */
    public static String getAppid(Context ctx) {
        try {
            if (ctx == null) {
                AppInfoUtils.getAppId(ctx);
            }
            ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            String appId = getStrngSharPrefence(ctx, APPID, "");
            if ("".equals(appId)) {
                appId = AppInfoUtils.getAppId(ctx);
                return appId;
            } else {
                return appId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    public static void setAd(Context ctx, String value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(X_AD, value);
            editor.commit();
        } catch (Exception e) {
        }

    }

    /**
     * Returns "-1" for a null ctx, a missing key or a read exception alike, so "-1" cannot be told
     * apart from a stored "-1".
     */
    public static String getAd(Context ctx) {
        if (ctx == null) {
            return "-1";
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            return sp.getString(X_AD, "-1");
        } catch (Exception e) {
        }
        return "-1";
    }


    /**
     * Reads from AppInfoUtils on each call and never touches preferences or X_AD. Only
     * NameNotFoundException is caught, yielding "", and any other exception propagates to the
     * caller.
     */
    public static String getAds(Context ctx) {
        if (ctx == null) {
            return "";
        }
        String ads = "";
        try {
            ads = AppInfoUtils.getAds(ctx);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ads;
    }


    public static void setResourceId(Context ctx, String value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(RESOURCE_ID, value);
            editor.commit();
        } catch (Exception e) {
        }

    }

    /**
     * Same "-1" fallback rules as getAd, applied to RESOURCE_ID.
     */
    public static String getResourceId(Context ctx) {
        if (ctx == null) {
            return "-1";
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            return sp.getString(RESOURCE_ID, "-1");
        } catch (Exception e) {
        }
        return "-1";
    }

    /**
     * Takes a boxed Boolean. A null value fails while unboxing inside the try, the catch swallows
     * it, and nothing is written.
     */
    public static void setLoding(Context ctx, Boolean value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(LODING, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Defaults to true in every fallback, including a null ctx, a missing key and a read error.
     */
    public static boolean getLoding(Context ctx) {
        if (ctx == null) {
            return true;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            return sp.getBoolean(LODING, true);
        } catch (Exception e) {
        }
        return true;
    }

    public static void setEncry(Context ctx, boolean value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(ENCRY, value);
            editor.commit();
        } catch (Exception e) {
        }

    }

    /**
     * A missing key reads as true, but a null ctx or a read exception returns false.
     */
    public static boolean isEncry(Context ctx) {
        if (ctx == null) {
            return false;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            return sp.getBoolean(ENCRY, true);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * If the key holds a non-int value, SharedPreferences.getInt throws ClassCastException, which
     * is caught here and yields def. A key written under another type therefore reads back as its
     * default.
     */
    private static int getIntSharPrefence(Context ctx, String key, int def) {
        if (ctx == null) {
            return def;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            return sp.getInt(key, def);
        } catch (Exception e) {
        }
        return def;
    }

    /**
     * Shared by every int setter that delegates here, always targeting the XY_LOGIN_TOKEN file.
     */
    private static void setIntSharePrefence(Context ctx, String key, int value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * The same fallback rules as the int reader: a null ctx, a missing key or a type mismatch all
     * return def.
     */
    private static String getStrngSharPrefence(Context ctx, String key, String def) {
        if (ctx == null) {
            return def;
        }

        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            return sp.getString(key, def);
        } catch (Exception e) {
        }
        return def;
    }

    /**
     * Passing a null value makes SharedPreferences remove the key, after which the matching getter
     * returns its default, usually "".
     */
    private static void setStringSharePrefence(Context ctx, String key, String value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public static String getUserName(Context ctx) {
        return getStrngSharPrefence(ctx, NAME, "");

    }

    public static void setUserName(Context ctx, String value) {
        setStringSharePrefence(ctx, NAME, value);

    }

    /**
     * Reads from the SETTING file, not XY_LOGIN_TOKEN, so clearing the main file does not reset
     * this flag.
     */
    public static boolean isUseBetaPlugin(Context ctx) {
        if (ctx == null) {
            return false;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
            return sp.getBoolean(BETA_PLUGIN, false);
        } catch (Exception e) {
        }
        return false;
    }

    public static void setUseBetaPlugin(Context ctx, boolean value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(BETA_PLUGIN, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public static void setAccountName(Context ctx, String value) {
        setStringSharePrefence(ctx, ACCOUNTNAME, value);
    }

    public static String getAccountName(Context ctx) {
        return getStrngSharPrefence(ctx, ACCOUNTNAME, "");
    }

    /**
     * Written directly rather than through setIntSharePrefence, into the same XY_LOGIN_TOKEN file.
     * The paired getter defaults to -1 instead of 0.
     */
    public static void setPrivateVersion(Context ctx, int value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(PRIVATE_VERSION, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public static int getPrivateVersion(Context ctx) {
        if (ctx == null) {
            return -1;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            return sp.getInt(PRIVATE_VERSION, -1);
        } catch (Exception e) {
        }
        return -1;
    }

    public static void setPrivateVersionVis(Context ctx, int value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(PRIVATE_VERSION_VIS, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public static int getPrivateVersionVis(Context ctx) {
        if (ctx == null)
            return -1;

        SharedPreferences sp = null;
        try {
            sp = ctx.getSharedPreferences(XY_LOGIN_TOKEN, Context.MODE_PRIVATE);
            return sp.getInt(PRIVATE_VERSION_VIS, -1);
        } catch (Exception e) {
        }
        return -1;
    }

    public static void setAccountRegOpen(Context ctx, int value) {
        setIntSharePrefence(ctx, ACCOUNT_REG, value);
    }

    /**
     * Reads the same ACCOUNT_REG key that setAccountRegOpen writes, with 0 when unset.
     */
    public static int getAccountOpen(Context ctx) {
        return getIntSharPrefence(ctx, ACCOUNT_REG, 0);
    }

    /**
     * Returns true when no vis value exists (-1) or when it differs from the stored version. For
     * example, vis 3 and version 3 give false, while vis 3 and version 4, or vis 3 with no version
     * (-1), give true.
     */
    public static boolean checkClickNewBtnVis(Context ctx) {
        int vis = PreferenceUtils.getPrivateVersionVis(ctx);
        if (vis == -1) {
            return true;
        } else {
            int showVersion = PreferenceUtils.getPrivateVersion(ctx);
            return showVersion == vis ? false : true;
        }
    }

    /**
     * The key is a string literal here rather than a constant, and the getter must use the
     * identical literal.
     */
    public static void setPluginVersionCode(Context ctx, int version) {
        setIntSharePrefence(ctx, "pluginVersionCode", version);
    }

    /**
     * Returns 14 when nothing is stored, ctx is null or the read fails.
     */
    public static int getPluginVerionCode(Context ctx) {
        return getIntSharPrefence(ctx, "pluginVersionCode", 14);
    }


    public static void setRole_id(Context ctx, String value) {
        setStringSharePrefence(ctx, ROLE_ID, value);
    }

    public static String getRole_id(Context ctx) {
        return getStrngSharPrefence(ctx, ROLE_ID, "");
    }

    public static void setRoleName(Context ctx, String value) {
        setStringSharePrefence(ctx, ROLE_NAME, value);
    }

    public static String getRoleName(Context ctx) {
        return getStrngSharPrefence(ctx, ROLE_NAME, "");
    }

    public static void setServerName(Context ctx, String value) {
        setStringSharePrefence(ctx, SERVER_NAME, value);
    }

    public static String getServerName(Context ctx) {
        return getStrngSharPrefence(ctx, SERVER_NAME, "");
    }

    /**
     * Stored as a free-form string. The getter returns "" until something is written.
     */
    public static void setHasChangeAccount(Context ctx, String value) {
        setStringSharePrefence(ctx, CHANGE_ACCOUNT, value);
    }

    public static String getHasChangeAccount(Context ctx) {
        return getStrngSharPrefence(ctx, CHANGE_ACCOUNT, "");
    }

    /**
     * Always writes the fixed string "yes". getHasSendPhoneMg returns "" until this has run.
     */
    public static void setHasSendPhoneMg(Context ctx) {
        setStringSharePrefence(ctx, SEND_PHONE_MSG, "yes");
    }

    public static String getHasSendPhoneMg(Context ctx) {
        return getStrngSharPrefence(ctx, SEND_PHONE_MSG, "");
    }

    public static void setDownloadApp(Context ctx, String value) {
        setStringSharePrefence(ctx, DOWNLOAD_MGBOX, value);
    }

    public static String getDownloadApp(Context ctx) {
        return getStrngSharPrefence(ctx, DOWNLOAD_MGBOX, "");
    }

    public static void setDownloadUrl(Context ctx, String value) {
        setStringSharePrefence(ctx, DOWNLOAD_MGBOX_URL, value);
    }

    public static String getDownloadUrl(Context ctx) {
        return getStrngSharPrefence(ctx, DOWNLOAD_MGBOX_URL, "");
    }

    /**
     * The value is stored and returned as an opaque string, and no date parsing happens here.
     */
    public static void setNotifyDate(Context ctx, String value) {
        setStringSharePrefence(ctx, NOTIFY_MGBOX, value);
    }

    public static String getNotifyDate(Context ctx) {
        return getStrngSharPrefence(ctx, NOTIFY_MGBOX, "");
    }

    public static void setKefuSwitch(Context ctx, String value) {
        setStringSharePrefence(ctx, KEFU_SWITCH, value);
    }

    public static String getKefuSwitch(Context ctx) {
        return getStrngSharPrefence(ctx, KEFU_SWITCH, "");
    }

    /**
     * Independent of the IMEI key and the did file, so changing it does not affect what getIMEI
     * returns.
     */
    public static void setDid(Context ctx, String value) {
        setStringSharePrefence(ctx, RANDOM_DID, value);
    }

    public static String getDid(Context ctx) {
        return getStrngSharPrefence(ctx, RANDOM_DID, "");
    }
}
