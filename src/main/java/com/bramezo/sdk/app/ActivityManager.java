/*
 * Singleton used to quit the app; it hands the work to com.dranelor.tvgo.utils.ActivityManager,
 * which closes every page it recorded.
 */
package com.bramezo.sdk.app;

import android.content.Context;

/**
 * 应用退出管理，交给 utils/ActivityManager 记录的页面
 */
public class ActivityManager {
    private static ActivityManager sInstance;

    public static synchronized ActivityManager getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityManager();
        }
        return sInstance;
    }

    /**
     * 退出应用：关闭所有页面
     */
    public void AppExit(Context context) {
        // The context argument is not read here; exitApplication is a static call.
        com.dranelor.tvgo.utils.ActivityManager.exitApplication();
    }
}
