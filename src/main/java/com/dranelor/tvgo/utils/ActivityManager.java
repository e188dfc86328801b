/*
 * Keeps a static list of open activities so that one call can finish them all. Activities join it
 * with add and leave it with remove.
 */
package com.dranelor.tvgo.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开页面的管理，用于退出程序时关闭全部页面
 */
public class ActivityManager {

    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭全部页面。finish 后 onDestroy 会调用 remove，所以遍历副本
     */
    public static void exitApplication() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is emptied here because finish only schedules destruction, so the later remove
        // calls from onDestroy find nothing left to remove.
        activities.clear();
    }
}
