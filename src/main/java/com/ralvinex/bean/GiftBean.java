/*
 * Holds one gift entry as parsed from the server. After parsing, only the remaining count and the
 * claimable flag can change, through their setters; the other fields stay as received.
 */
package com.ralvinex.bean;

import java.io.Serializable;

/**
 * 礼包列表（cdk_list）的一项。can_get 为 "1" 可领取，left 为剩余数量，stime/etime 为起止时间。
 * 字段名与服务器 JSON 的键相同，JsonUtils.parseArray 按字段名填值。
 */
public class GiftBean implements Serializable {

    /**
     * A fixed value, so serialized instances stay compatible as long as the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    private String cid;

    private String name;

    private String left;

    private String can_get;

    private String txt;

    private String desc;

    private String stime;

    private String etime;

    public String getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public String getLeft() {
        return left;
    }

    /**
     * Holds text, not a number, so a caller that changes the count must convert it itself.
     */
    public void setLeft(String left) {
        this.left = left;
    }

    public String getCan_get() {
        return can_get;
    }

    /**
     * The value is compared as text, so a gift is claimable only when it holds exactly "1".
     */
    public void setCan_get(String can_get) {
        this.can_get = can_get;
    }

    public String getTxt() {
        return txt;
    }

    public String getDesc() {
        return desc;
    }

    public String getStime() {
        return stime;
    }

    public String getEtime() {
        return etime;
    }
}
