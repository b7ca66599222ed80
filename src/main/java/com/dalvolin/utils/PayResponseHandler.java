/*
 * Handles the server reply to a payment request by parsing the response text as JSON. When "ret"
 * is 0, it reads payment-method flags, action strings and URLs from "data" and opens
 * PayCenterActivity with them. Otherwise it shows "msg" in a short toast. The activity is started
 * from the static DalvoLinAnchor.sAppContext and carries the static DalvoLinAnchor.xPayArg, so
 * both must be set before a reply arrives. Malformed JSON or a missing required key ends in a
 * caught JSONException, which is printed, and nothing is shown.
 */
package com.dalvolin.utils;

import android.content.Context;
import android.content.Intent;

import com.dalvolin.bean.PayResult;
import com.dalvolin.net.NetCallback;
import com.dalvolin.net.NetWorkAction;
import com.dalvolin.ui.PayCenterActivity;
import com.xy.xypay.bean.XPayArg;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class PayResponseHandler implements NetCallback {
    final DalvoLinAnchor anchor;

    PayResponseHandler( DalvoLinAnchor anchor ) {
        this.anchor = anchor;
    }

    @Override
    public final void onSuccess( NetWorkAction request, Object response )
    {
        // The response must be a String. Any other type throws ClassCastException before the try
        // block.
        String jsonString = (String) response;
        PayResult payResult = new PayResult();
        try {
            JSONObject json = new JSONObject(jsonString);
            payResult.setRet(json.getInt("ret"));
            payResult.setMsg(json.get("msg").toString());
            Object data = json.get("data");
            payResult.setData(data);
            if (payResult.getRet() == 0) {
                // "data" is parsed again from its string form, so it must be a JSON object or a
                // string that holds JSON object text.
                json = new JSONObject(payResult.getData().toString());
                // Integer.valueOf over toString accepts a JSON number or a numeric string, e.g. 1
                // or "1". A value such as 1.0 or "yes" throws NumberFormatException, which the
                // JSONException handler does not catch.
                int alipay = Integer.valueOf(json.get("alipay").toString()).intValue();
                int weixin = Integer.valueOf(json.get("weixin").toString()).intValue();
                int qq = Integer.valueOf(json.get("qq").toString()).intValue();
                int ali_type = Integer.valueOf(json.get("alipay_type").toString()).intValue();
                int weixin_type = Integer.valueOf(json.get("weixin_type").toString()).intValue();
                String payUrl = json.get("PAY_URL").toString();
                String officialUrl = json.get("XYPAY_OFFICIAL_URL").toString();
                String privateData = json.get("PRIVATE").toString();

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("alipay", Integer.valueOf(alipay));
                map.put("weixin", Integer.valueOf(weixin));
                map.put("qq", Integer.valueOf(qq));
                map.put("alipay_type", Integer.valueOf(ali_type));
                map.put("weixin_type", Integer.valueOf(weixin_type));

                HashMap<String, Object> payAction = new HashMap();
                payAction.put("alipay_action", json.get("alipay_action").toString());
                payAction.put("weixin_action", json.get("weixin_action").toString());
                payAction.put("qq_action", json.get("qq_action").toString());
                // The three action keys above are required. These three keys are optional and are
                // copied only when present.
                if (json.has("use_wx_header")) {
                    payAction.put("use_wx_header", json.get("use_wx_header").toString());
                }
                if (json.has("use_ali_header")) {
                    payAction.put("use_ali_header", json.get("use_ali_header").toString());
                }
                if (json.has("sdk_send")) {
                    payAction.put("sdk_send", json.get("sdk_send").toString());
                }

                Context context = DalvoLinAnchor.sAppContext;
                XPayArg arg = DalvoLinAnchor.xPayArg;
                Intent intent = new Intent(context, PayCenterActivity.class);

                intent.putExtra("bean", map);
                intent.putExtra("action", payAction);
                intent.putExtra("pay.arg", arg);
                intent.putExtra("PAY_URL", payUrl);
                intent.putExtra("XYPAY_OFFICIAL_URL", officialUrl);
                intent.putExtra("PRIVATE", privateData);

                // Starting an activity from an application context rather than an Activity
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Context context = DalvoLinAnchor.sAppContext;
                String resultMsg = payResult.getMsg();
                ToastUtils.showShortToast(context, resultMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
