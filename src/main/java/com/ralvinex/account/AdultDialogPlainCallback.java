/*
 * Stores the response's is_adult value and shows the anti-addiction dialog using the two-argument
 * factory constructor. Both steps happen only when the captured context is still the current one.
 * After that check, AccountManager.saveResourceId receives every response.
 */
package com.ralvinex.account;

import android.content.Context;

import com.ralvinex.bean.NetResponse;
import com.ralvinex.dialog.AntiAddictionDialogFactory;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.ResultCallback;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.YpfUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class AdultDialogPlainCallback implements ResultCallback {
    AdultDialogPlainCallback(AccountManager accountManager, Context context) {
        this.owner = accountManager;
        this.context = context;
    }

    final AccountManager owner;
    
    private final Context context;

    @Override
    public final void onSuccess(NetWorkAction action, Object result) {
        NetResponse netResponse = (NetResponse) result;
        // Compared by identity. A response that arrives after the user has left this context
        // changes no preference and shows no dialog.
        if (YpfUtils.getCurrentContext() == this.context) {
            try
            {
                JSONObject actionObj = new JSONObject(netResponse.getData().toString());
                // A missing is_adult key throws JSONException. That skips setAdult, but the dialog
                // below is still created.
                String adult = actionObj.get("is_adult").toString();
                PreferenceUtils.setAdult(this.context, adult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new AntiAddictionDialogFactory(this.context, netResponse).createDialog().proceed();
        }
        // Called on every response, including those ignored by the context check.
        AccountManager.saveResourceId(netResponse);
    }
}
