/*
 * All-string payment arguments. XYPaySDK.checkPayArgs requires AMOUNT to parse as a number above
 * zero, and every other field except APP_EXT1, APP_EXT2 and SID to be non-empty.
 */
package com.xy.xypay.bean;

import java.io.Serializable;

/**
 * 支付参数：由游戏填写后交给 XYPaySDK.pay，作为 Intent 附加值 "pay.arg" 传给支付页。
 */
public class XPayArg implements Serializable {

    /**
     * A fixed id keeps instances passed as Serializable Intent extras readable even if the class
     * later gains fields.
     */
    private static final long serialVersionUID = 1L;

    /** 游戏内用户编号（角色） */
    public String APP_USER_ID;
    /** 游戏服务器接收支付结果的地址 */
    public String NOTIFY_URI;
    /** 金额（元） */
    public String AMOUNT;
    public String APP_EXT1;
    public String APP_EXT2;
    public String APP_NAME;
    public String APP_ORDER_ID;
    /** 角色名 */
    public String APP_USER_NAME;
    public String PRODUCT_ID;
    public String OPEN_UID;
    /** 区服编号 */
    public String SID;
    public String PRODUCT_NAME;
}
