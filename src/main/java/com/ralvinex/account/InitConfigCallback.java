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

    final AccountManager owner;

    private final Context context;

    @Override
    public final void onSslFallback() {
        if (owner.retryCount < 3) {
            owner.retryCount++;
            owner.reportUseEncrypt(context);
        }
    }

    @Override
    public final void onSuccess(NetWorkAction action, Object result) {
        NetResponse netResponse = (NetResponse) result;
        if (netResponse.getRet() == 0) {
            try {
                JSONObject actionObj = new JSONObject(netResponse.getData().toString());
                int encrypt = Integer.valueOf(actionObj.get("encrypt").toString()).intValue();
                int openFloat = Integer.valueOf(actionObj.get("float").toString()).intValue();
                PreferenceUtils.setFloatOpen(context, openFloat);
                switch (encrypt) {
                    case 0:
                        PreferenceUtils.setEncry(context, true);
                        break;
                    case 1:
                        PreferenceUtils.setEncry(context, false);
                        owner.onEncryptDisabled();
                        break;
                    case 2:
                        PreferenceUtils.setEncry(context, false);
                        owner.onEncryptDisabled();
                        owner.reportUseEncrypt(context);
                        break;
                }
                if (actionObj.has("red_dot") && actionObj.get("red_dot") != null) {
                    int red = actionObj.getInt("red_dot");
                    PreferenceUtils.setRedPointOpen(context, red);
                }
                if (actionObj.has("privacy_version") && actionObj.get("privacy_version") != null) {
                    PreferenceUtils.setPrivateVersion(context, actionObj
                                                          .getInt("privacy_version"));
                }
                if (actionObj.has("is_all") && actionObj.get("is_all") != null) {
                    PreferenceUtils.setRealNameScope(context, actionObj
                                                          .getInt("is_all"));
                }
                if (actionObj.has("one_key") && actionObj.get("one_key") != null) {
                    PreferenceUtils.setQuickLoginOpen(context, actionObj
                                                               .getInt("one_key"));
                }
                if (actionObj.has("auth_pay") && actionObj.get("auth_pay") != null) {
                    PreferenceUtils.setRealNamePayOpen(context, actionObj
                                                                .getInt("auth_pay"));
                }
                if (actionObj.has("auth_login") && actionObj.get("auth_login") != null) {
                    PreferenceUtils.setRealNameLoginOpen(context, actionObj
                                                                  .getInt("auth_login"));
                }
                if (actionObj.has("auth_one_key") && actionObj.get("auth_one_key") != null) {
                    PreferenceUtils.setRealNameQuickLoginOpen(context, actionObj
                                                                       .getInt("auth_one_key"));
                }
                if (actionObj.has("forum") && actionObj.get("forum") != null) {
                    PreferenceUtils.setForum(context, actionObj
                                                      .getInt("forum"));
                }
                if (actionObj.has("game_center") && actionObj.get("game_center") != null) {
                    PreferenceUtils.setGame(context, actionObj
                                                     .getInt("game_center"));
                }
                if (actionObj.has("welfare") && actionObj.get("welfare") != null) {
                    PreferenceUtils.setWelfare(context, actionObj
                                                        .getInt("welfare"));
                }
                if (actionObj.has("gravity") && actionObj.get("gravity") != null) {
                    PreferenceUtils.setGravity(context, actionObj
                                                        .getInt("gravity"));
                }
                if (actionObj.has("account_reg") && actionObj.get("account_reg") != null) {
                    PreferenceUtils.setAccountRegOpen(context, actionObj
                                                               .getInt("account_reg"));
                }
                if (actionObj.has("toutiao_appid") && actionObj.has("toutiao_app_name") && actionObj.has("toutiao_channel")) {
                    String toutiao_appid = actionObj.getString("toutiao_appid");
                    String toutiao_app_name = actionObj.getString("toutiao_app_name");
                    String toutiao_channel = actionObj.getString("toutiao_channel");
                    SdkTtClient.init(context, toutiao_appid, toutiao_app_name, toutiao_channel);
                }
                if (actionObj.has("download_app") && actionObj.get("download_app") != null) {
                    PreferenceUtils.setDownloadApp(context, actionObj
                                                                .getString("download_app"));
                }
                if (actionObj.has("app_url") && actionObj.get("app_url") != null) {
                    PreferenceUtils.setDownloadUrl(context, actionObj
                                                        .getString("app_url"));
                }
                if (actionObj.has("kefu") && actionObj.get("kefu") != null) {
                    PreferenceUtils.setKefuSwitch(context, actionObj
                                                           .getString("kefu"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
