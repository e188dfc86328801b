/*
 * Static helpers for the app version, IMEI, manifest meta-data, screen scaling and per-app storage
 * folders, mostly passed on to UtilsBase, DeviceUtil and ViewReset.
 */
package com.bramezo.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bramezo.sdk.app.AppContext;
import com.dranelor.tvgo.utils.UtilsBase;
import com.dranelor.tvgo.utils.ViewReset;

import java.io.File;

public class MDMUtils {

    public static String getVersion(Context context, String packageName) {
        return new UtilsBase().getVertionName(context);
    }

    public static int getVersionCode(Context context, String packageName) {
        return new UtilsBase().getVertionCode(context);
    }

    public static String getIMEI(Context context) {
        return DeviceUtil.getIMEI(context);
    }

    /**
     * 读取Manifest的meta-data，没有时为null
     */
    public static String getMetaData(Context context, String key) {
        try {
            // GET_META_DATA must be passed or ApplicationInfo.metaData is left null.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData == null ? null : ai.metaData.get(key);
            // Any value type is returned through toString, so an integer meta-data entry comes
            // back as its decimal text.
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 按屏幕大小初始化缩放参数
     */
    public static void initScreenSize(Activity activity) {
        ViewReset.setParams(activity, ViewReset.SCALE_WIDTH);
    }

    /**
     * 应用外部存储下的目录，以"/"结尾
     */
    public static String getExternalFilesDir(String name) {
        // Depends on AppContext.mMainContext being set before the first call.
        File dir = AppContext.mMainContext.getExternalFilesDir(name);
        // getExternalFilesDir returns null when shared storage is unavailable; the folder then
        // falls back to internal app storage under the same name.
        if (dir == null)
            dir = new File(AppContext.mMainContext.getFilesDir(), name);
        dir.mkdirs();
        // The trailing slash lets callers append a file name directly.
        return dir.getAbsolutePath() + "/";
    }
}
