/*
 * Hands the app's lifecycle to a second Application named by realApplicationName.
 * attachBaseContext gives AppLoader this object and that name and keeps the instance it returns,
 * and onCreate forwards to it.
 */
package com.AlviNex.ChuanQi;

import android.app.Application;
import android.content.Context;

import my.alvinex.common.utils.Logger;
import my.alvinex.common.update.AppLoader;

public class HTApplication extends Application {

    public String realApplicationName = MYApplication.class.getName();
    Application realApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        
        // Logging is turned off before AppLoader starts, so its setup runs with Logger disabled.
        Logger.enabled = false;

        AppLoader.init(this, realApplicationName);
        realApplication = AppLoader.getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppLoader.doNothing();

        // If AppLoader returned no instance, the forward is skipped.
        if(realApplication!=null){
            realApplication.onCreate();
        }
    }
}
