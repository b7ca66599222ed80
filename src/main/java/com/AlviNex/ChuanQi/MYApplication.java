/*
 * Application that adds nothing to BaseApplication's onCreate.
 */
package com.AlviNex.ChuanQi;

import my.alvinex.common.BaseApplication;

public class MYApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
