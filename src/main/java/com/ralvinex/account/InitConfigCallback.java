/*
 * Applies the init configuration returned by the server to preferences, and re-issues the request
 * through the owning AccountManager when an SSL fallback is signalled. onSuccess acts only when
 * ret is 0. It reads the required encrypt and float fields first, then copies each optional switch
 * that is present. The encrypt value selects a mode: 0 enables encryption; 1 disables it and
 * notifies the owner; 2 does the same and then requests the config again. SSL retries count
 * through owner.retryCount and stop once it reaches three.
 */
package com.ralvinex.account;

import android.content.Context;

import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.RetryableCallback;
import com.ralvinex.utils.PreferenceUtils;
import com.xy.xypay.utils.SdkTtClient;
import com.xy.xypay.utils.XYPaySDK;

import org.json.JSONException;
import org.json.JSONObject;

final class InitConfigCallback implements RetryableCallback {
    InitConfigCallback(AccountManager accountManager, Context context) {
        this.owner = accountManager;
        this.context = context;
    }

    /**
     * Holds retryCount, requestInitConfig and onEncryptDisabled, which drive the retry and
     * re-request paths.
     */
    final AccountManager owner;

    private final Context context;

    @Override
    public final void onSslFallback() {
        // The counter lives on the owner, so it is shared by every callback that owner creates.
        // Starting from 0, the request is repeated on fallbacks 1, 2 and 3 (count 0→1, 1→2, 2→3),
        // and a fourth fallback does nothing.
        if (owner.retryCount < 3) {
            owner.retryCount++;
            owner.requestInitConfig(context);
        }
    }

    @Override
    public final void onSuccess(NetWorkAction action, Object result) {
        NetResponse netResponse = (NetResponse) result;
        // Any other ret leaves every stored setting as it was.
        if (netResponse.getRet() == 0) {
            try {
                JSONObject actionObj = new JSONObject(netResponse.getData().toString());
                // The value goes through toString before Integer.valueOf, so a JSON number 1 and a
                // string "1" both give 1. A missing key throws JSONException, which skips
                // everything that follows.
                int encrypt = Integer.valueOf(actionObj.get("encrypt").toString()).intValue();
                int openFloat = Integer.valueOf(actionObj.get("float").toString()).intValue();
                // Stored before encrypt is examined, so it is saved even when encrypt matches no
                // case.
                PreferenceUtils.setFloatOpen(context, openFloat);
                // Values other than 0, 1 and 2 match no case and leave the encryption preference
                // untouched.
                switch (encrypt) {
                    case 0:
                        PreferenceUtils.setEncry(context, true);
                        break;
                    case 1:
                        PreferenceUtils.setEncry(context, false);
                        owner.onEncryptDisabled();
                        break;
                    // Mode 2 calls requestInitConfig directly. Unlike onSslFallback, it does not
                    // increment retryCount.
                    case 2:
                        PreferenceUtils.setEncry(context, false);
                        owner.onEncryptDisabled();
                        owner.requestInitConfig(context);
                        break;
                }
                // Every optional field below follows the same rule: it is written only when the
                // key exists and is not JSON null, so an absent field keeps its last stored value.
                // A present value that getInt cannot convert throws and stops the remaining
                // fields.
                if (actionObj.has("red_dot") && !actionObj.isNull("red_dot")) {
                    int red = actionObj.getInt("red_dot");
                    PreferenceUtils.setRedPointOpen(context, red);
                }
                if (actionObj.has("privacy_version") && !actionObj.isNull("privacy_version")) {
                    PreferenceUtils.setPrivateVersion(context, actionObj
                                                          .getInt("privacy_version"));
                }
                if (actionObj.has("is_all") && !actionObj.isNull("is_all")) {
                    PreferenceUtils.setRealNameScope(context, actionObj
                                                          .getInt("is_all"));
                }
                if (actionObj.has("one_key") && !actionObj.isNull("one_key")) {
                    PreferenceUtils.setQuickLoginOpen(context, actionObj
                                                               .getInt("one_key"));
                }
                if (actionObj.has("auth_pay") && !actionObj.isNull("auth_pay")) {
                    PreferenceUtils.setRealNamePayOpen(context, actionObj
                                                                .getInt("auth_pay"));
                }
                if (actionObj.has("auth_login") && !actionObj.isNull("auth_login")) {
                    PreferenceUtils.setRealNameLoginOpen(context, actionObj
                                                                  .getInt("auth_login"));
                }
                if (actionObj.has("auth_one_key") && !actionObj.isNull("auth_one_key")) {
                    PreferenceUtils.setRealNameQuickLoginOpen(context, actionObj
                                                                       .getInt("auth_one_key"));
                }
                if (actionObj.has("forum") && !actionObj.isNull("forum")) {
                    PreferenceUtils.setForum(context, actionObj
                                                      .getInt("forum"));
                }
                if (actionObj.has("game_center") && !actionObj.isNull("game_center")) {
                    PreferenceUtils.setGame(context, actionObj
                                                     .getInt("game_center"));
                }
                if (actionObj.has("welfare") && !actionObj.isNull("welfare")) {
                    PreferenceUtils.setWelfare(context, actionObj
                                                        .getInt("welfare"));
                }
                if (actionObj.has("gravity") && !actionObj.isNull("gravity")) {
                    PreferenceUtils.setGravity(context, actionObj
                                                        .getInt("gravity"));
                }
                if (actionObj.has("account_reg") && !actionObj.isNull("account_reg")) {
                    PreferenceUtils.setAccountRegOpen(context, actionObj
                                                               .getInt("account_reg"));
                }
                // This block checks only that all three keys are present, not that they are
                // non-null. SdkTtClient is initialised only when all three keys exist.
                if (actionObj.has("toutiao_appid") && actionObj.has("toutiao_app_name") && actionObj.has("toutiao_channel")) {
                    String toutiao_appid = actionObj.getString("toutiao_appid");
                    String toutiao_app_name = actionObj.getString("toutiao_app_name");
                    String toutiao_channel = actionObj.getString("toutiao_channel");
                    SdkTtClient.init(context, toutiao_appid, toutiao_app_name, toutiao_channel);
                }
                // download_app, app_url and kefu are stored as strings, unlike the integer
                // switches above.
                if (actionObj.has("download_app") && !actionObj.isNull("download_app")) {
                    PreferenceUtils.setDownloadApp(context, actionObj
                                                                .getString("download_app"));
                }
                if (actionObj.has("app_url") && !actionObj.isNull("app_url")) {
                    PreferenceUtils.setDownloadUrl(context, actionObj
                                                        .getString("app_url"));
                }
                if (actionObj.has("kefu") && !actionObj.isNull("kefu")) {
                    PreferenceUtils.setKefuSwitch(context, actionObj
                                                           .getString("kefu"));
                }
            } catch (JSONException e) {
                // Processing stops at the failing field. Fields already written stay written.
                e.printStackTrace();
            }
        }
    }
}
