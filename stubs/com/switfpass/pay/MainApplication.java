package com.switfpass.pay;

/**
 * Stand-in for the SwiftPass payment plug-in (a billing service): its trade type constants.
 */
public final class MainApplication {

    /** WeChat pay through a WAP (H5) page */
    public static final String PAY_WX_WAP = "wx_wap";

    private MainApplication() {
    }
}
