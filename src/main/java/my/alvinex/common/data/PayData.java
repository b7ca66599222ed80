/*
 * Parses the engine's payment JSON into eleven public string fields. parse never throws: malformed
 * input is logged and every field stays "". Once the object is built, opt calls don't throw, so
 * either all fields come from the JSON or none do; a missing key gives "".
 */
package my.alvinex.common.data;

import org.json.JSONObject;

import my.alvinex.common.utils.Logger;

/**
 * 引擎传来的支付参数，json 格式：
 * {"userId":"","userName":"","notifyUri":"","amount":"","appExt1":"","appExt2":"","appName":"",
 *  "orderId":"","productId":"","productName":"","sid":""}
 */
public final class PayData {

    public String userId = "";
    public String userName = "";
    public String notifyUri = "";
    public String amount = "";
    public String appExt1 = "";
    public String appExt2 = "";
    public String appName = "";
    public String orderId = "";
    public String productId = "";
    public String productName = "";
    public String sid = "";

    public static PayData parse(String json) {
        final PayData data = new PayData();
        try {
            final JSONObject obj = new JSONObject(json);
            data.userId = obj.optString("userId");
            data.userName = obj.optString("userName");
            data.notifyUri = obj.optString("notifyUri");
            // Kept as text; whether it is a valid number is not checked here.
            data.amount = obj.optString("amount");
            data.appExt1 = obj.optString("appExt1");
            data.appExt2 = obj.optString("appExt2");
            data.appName = obj.optString("appName");
            data.orderId = obj.optString("orderId");
            data.productId = obj.optString("productId");
            data.productName = obj.optString("productName");
            data.sid = obj.optString("sid");
        } catch (Exception e) {
            Logger.logException("支付参数解析失败 " + json, e);
        }
        return data;
    }
}
