/*
 * Publishes the application context through the static AppContext field, then initialises the
 * crash collector singleton with that same context.
 */
package com.dranelor.tvgo.app;

import android.app.Application;

import com.bramezo.sdk.app.AppContext;
import com.dranelor.tvgo.utils.CrashCollector;

/**
 * TV自己的application类
 *
 */
public class TVApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.mMainContext = getApplicationContext();
        //Crash收集
        CrashCollector.getInstance().init(getApplicationContext());
    }

}
