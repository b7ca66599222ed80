package com.ralvinex.bean;

/**
 * 账号服务器的应答：{"ret":int, "msg":string, "data":object|array}，ret 为 0 表示成功。
 * getCode()/getRet() 读的是同一个 ret，getMsg()/getMessage() 读的是同一个 msg。
 */
public class NetResponse {

    /**
     * 默认非 0：应答不是 JSON 或没有 ret 时不会被当成成功。
     */
    private int ret = -1;

    private String msg;

    /**
     * JSONObject、JSONArray 或基本值，调用方用 toString() 再按 JSON 解析。
     */
    private Object data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public int getCode() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMessage() {
        return msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
