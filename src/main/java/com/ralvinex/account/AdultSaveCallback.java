/*
 * Saves the response's is_adult field into preferences through the application context held in
 * BaseAnchorImpl. It shows no dialog and does not check which context is current.
 */
package com.ralvinex.account;

import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.ResultCallback;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class AdultSaveCallback implements ResultCallback {
    final AccountManager owner;

    AdultSaveCallback(AccountManager accountManager) {
        this.owner = accountManager;
    }

    @Override
    public final void onSuccess(NetWorkAction action, Object result) {
        NetResponse netResponse = (NetResponse) result;
        try
        {
            JSONObject actionObj = new JSONObject(netResponse.getData().toString());
            // A missing key or non-object data throws JSONException. setAdult is then not called,
            // so any earlier stored value stays.
            String adult = actionObj.get("is_adult").toString();
            PreferenceUtils.setAdult(BaseAnchorImpl.sAppContext, adult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
