/*
 * Collects device and app helpers: soft-keyboard toggling, screen metrics, version lookups, an MD5
 * hex digest, a foreground check, device identifiers and a plain-text report. Most methods ask a
 * system service or the PackageManager on each call and log failures through LogSwitch instead of
 * throwing, returning null, 0, an empty string or a fallback value. getMacAddress works in three
 * stages: an address-bearing interface, then wlan0, then a value kept in mac.txt in the app's
 * files directory. Its result feeds getAppInfo, getAppInfoContainsPhone and the IMEI fallback,
 * which hashes it with stringToMD5. Methods that cast the Context to Activity need an Activity.
 */
package com.dranelor.tvgo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class UtilsBase {
    /**
     * Resolves to the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();// 当前控制台输出前缀

    /**
     * 设置APP键盘的显示和隐藏
     *
     * @param context 上下文
     * @param v       当前获得焦点的View对象。
     * @param isNeed  需要显示或隐藏
     */
    public void setKeyboardStatus(Context context, EditText v, boolean isNeed) {
        // Nothing happens when the service is unavailable; hiding goes through v's window token
        // rather than through v itself.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (isNeed) {
                //显示键盘
                imm.showSoftInput(v, 0);
            } else {
                //隐藏键盘
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * 获取手机的分辨率
     *
     * @return 分辨率字符串
     */
    @SuppressWarnings("deprecation")
    public String getScreenInfo(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Returned unchanged when the window service is missing. Example: width 1080, height 1920
        // and density 3.0 give "1080x1920[3.0]".
        String info = "[?]";
        if (null != wm) {
            wm.getDefaultDisplay().getMetrics(metrics);
            String width = metrics.widthPixels + "";
            String height = metrics.heightPixels + "";
            info = width
                    + "x"
                    + height
                    + "["
                    + context.getResources().getDisplayMetrics().density
                    + "]";
        }
        return info;
    }

    /**
     * 获取设备的简单Mac地址
     *
     * @return Mac字符创
     */
    public String getSimpleMacAddress(Context context) {
        // Strips the colons from getMacAddress, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
        String mac = getMacAddress(context);
        mac = mac.replace(":", "");
        return mac;
    }

    /**
     * 获取设备的Mac地址
     *
     * @return Mac字符创
     */
    public String getMacAddress(Context context) {
        // Stays null until a stage finds an address; each later stage runs only while it is null
        // or one of the two all-zero placeholder values.
        String mac = null;
        // 根据本地IP所在的网卡获取Mac
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet.hasMoreElements(); ) {
                    InetAddress ip = inet.nextElement();
                    // Skips loopback and any address whose text holds a colon (IPv6), so hardware
                    // bytes are requested only for interfaces carrying an IPv4 address.
                    if (!ip.isLoopbackAddress() && !ip.getHostAddress().contains(":")) {
                        NetworkInterface network = NetworkInterface.getByInetAddress(ip);
                        byte[] macAddress = network.getHardwareAddress();
                        if (macAddress != null && macAddress.length > 0) {
                            StringBuilder buf = new StringBuilder();
                            for (int i = 0; i < macAddress.length; i++) {
                                // Each byte becomes two uppercase hex digits; %X treats a negative
                                // Byte as unsigned, so -1 prints as "FF".
                                buf.append(String.format("%02X", macAddress[i]));
                                if (i < macAddress.length - 1) {
                                    buf.append(":");
                                }
                            }
                            mac = buf.toString().toUpperCase();
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogSwitch.e(TAG, ex);
        }

        // 如果上面根据InetAddress获取Mac无效，则尝试根据WLAN获取
        if (mac == null || mac.equals("02:00:00:00:00:00") || mac.equals("00:00:00:00:00:00")) {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    // Only the interface named wlan0, in any letter case, is read here.
                    if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                    byte[] macAddressBytes = intf.getHardwareAddress();
                    if (macAddressBytes != null) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < macAddressBytes.length; i++) {
                            sb.append(String.format("%02X", macAddressBytes[i]));
                            if (i < macAddressBytes.length - 1) {
                                sb.append(":");
                            }
                        }
                        mac = sb.toString().toUpperCase();
                    }
                }
            } catch (Exception ex) {
                LogSwitch.e(TAG, ex);
                // Any failure in this stage discards what it found, so the file-based stage runs
                // next.
                mac = null;
            }
        }

        // 如果还是获取不了则获取以前生成的Mac地址
        if (mac == null || mac.equals("02:00:00:00:00:00") || mac.equals("00:00:00:00:00:00")) {
            // Keeps a generated address in mac.txt, so later calls read the same value back for as
            // long as the file stays.
            File mFile = new File(context.getFilesDir(), "mac.txt");
            StringBuilder sb = new StringBuilder();
            try {
                if (mFile.length() > 0) {
                    FileInputStream fInputStream = new FileInputStream(mFile);
                    InputStreamReader inputStreamReader = new InputStreamReader(fInputStream);
                    BufferedReader bufferReader = new BufferedReader(inputStreamReader);
                    // Only the first line is used. An empty file gets a new address below.
                    sb = sb.append(bufferReader.readLine());
                    bufferReader.close();
                    inputStreamReader.close();
                    fInputStream.close();
                    mac = sb.toString();
                } else if (mFile.exists() || mFile.createNewFile()) {
                    for (int i = 0; i < 6; i++) {
                        // Math.random()*255 truncated to int lies in 0..254, so each group is 00
                        // to FE.
                        sb.append(String.format("%02X", (int) (Math.random() * 255)));
                        if (i < 5) {
                            sb.append(":");
                        }
                    }
                    // An FF group goes in front of the six random groups, e.g. "FF:" +
                    // "1A:2B:3C:4D:5E:6F", and that whole string is what gets written to the file.
                    mac = ("FF:" + sb.toString()).toUpperCase();
                    FileOutputStream outStream = new FileOutputStream(mFile, false);
                    outStream.write(mac.getBytes());
                    outStream.close();
                }
            } catch (Exception ex) {
                // If reading or writing fails, a random value with an EE group in front is
                // returned and nothing is stored, so each such call can give a different address.
                LogSwitch.e(TAG, ex);
                for (int i = 0; i < 6; i++) {
                    sb.append(String.format("%02X", (int) (Math.random() * 255)));
                    if (i < 5) {
                        sb.append(":");
                    }
                }
                mac = ("EE:" + sb.toString()).toUpperCase();
            }
        }
        return mac;
    }

    /**
     * 获取APP版本
     */
    public String getVertionName(Context context) {
        // Returns null when the app's own package cannot be found.
        String verName = null;
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogSwitch.e(TAG, e);
        }
        return verName;
    }

    /**
     * 获取APP版本
     */
    public int getVertionCode(Context context) {
        // Returns 0 when the app's own package cannot be found.
        int verCode = 0;
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogSwitch.e(TAG, e);
        }
        return verCode;
    }

    /**
     * 获取手机屏幕的尺寸
     */
    public String getScreenSize(Context context) {
        // context must be an Activity, or the cast throws ClassCastException; the result is the
        // default display size in pixels, e.g. "1080x1920".
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        return width + "x" + height;
    }

    /**
     * 获取手机屏幕的尺寸
     */
    public int[] getScreenArray(Context context) {
        // Same source as getScreenSize, returned as {width, height}.
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        return new int[]{width, height};
    }

    /**
     * 获取手机最大高度,不包括状态栏的高度。
     */
    public int getDisplayHeight(Context context) {
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        int height = metric.heightPixels;// 屏幕的高度
        Rect frame = new Rect();
        Window window = ((Activity) context).getWindow();
        View view = window.getDecorView();
        view.getWindowVisibleDisplayFrame(frame);
        // frame.top is where the visible window area starts, so a 1920 px tall screen whose
        // visible frame starts at 72 px gives 1848.
        return height - frame.top;
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight(Context context) {
        Rect frame = new Rect();
        Window window = ((Activity) context).getWindow();
        View view = window.getDecorView();
        view.getWindowVisibleDisplayFrame(frame);
        // Uses the same visible frame as getDisplayHeight and takes its top edge as the status bar
        // height.
        return frame.top;
    }

    /**
     * String到MD5
     *
     * @param str String类型
     * @return MD5String
     */
    public String stringToMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashes the UTF-8 bytes of str into a 16-byte digest.
            byte[] results = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(results.length * 2);
            for (byte b : results) {
                // Masking drops the sign, so a byte of -1 becomes 255; a value below 16 gets a
                // leading 0, e.g. 10 becomes "0a", which keeps the result at 32 lowercase hex
                // characters.
                int value = b & 0xFF;
                if (value < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(value));
            }
            return sb.toString();
        } catch (Exception ex) {
            LogSwitch.e(TAG, ex);
        }
        // On any failure the input is returned unhashed.
        return str;
    }

    /**
     * 判断当前应用程序处于前台还是后台
     */
    public boolean isAPPFont(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The answer comes from the first process whose name equals the package name. Only
            // IMPORTANCE_FOREGROUND counts, so any other importance level gives false.
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 获取APP基础信息
     */
    public String getAppInfo(Context context) {
        // The timestamp uses the default locale and the formatter's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);

        String info = "日志日期:" + time + "\n";
        info += "软件包名:" + context.getPackageName() + "\n";
        // If the package lookup throws, both version lines are left out and the report goes on.
        try {
            info += "软件版本:" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "\n";
            info += "代码版本:" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "\n";
        } catch (Exception ex) {
            LogSwitch.e(TAG, ex);
        }
        info += "手机品牌:" + Build.BRAND + "\n";
        info += "手机型号:" + Build.MODEL + "\n";
        // getScreenSize casts context to Activity, so this report needs an Activity context.
        info += "屏幕大小:" + getScreenSize(context) + "\n";
        info += "系统版本:" + Build.VERSION.RELEASE + " (SDK:" + Build.VERSION.SDK_INT + ")" + "\n";
        // Runs the full getMacAddress chain, which may create or read mac.txt.
        info += "物理地址:" + getMacAddress(context) + "\n";
        return info;
    }

    /**
     * 获取APP基础信息,包含电话号码
     */
    public String getAppInfoContainsPhone(Context context) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);

        String info = "日志日期:" + time + "\n";
        info += "软件包名:" + context.getPackageName() + "\n";
        try {
            info += "软件版本:" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "\n";
            info += "代码版本:" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "\n";
            // The phone line shares the try with the version lines. If reading the number throws,
            // for example a SecurityException without phone permission, the version lines already
            // added stay and only this line is dropped.
            info += "电话号码:" + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number() + "\n";
        } catch (Exception ex) {
            LogSwitch.e(TAG, ex);
        }
        info += "手机品牌:" + Build.BRAND + "\n";
        info += "手机型号:" + Build.MODEL + "\n";
        info += "屏幕大小:" + getScreenSize(context) + "\n";
        info += "系统版本:" + Build.VERSION.RELEASE + " (SDK:" + Build.VERSION.SDK_INT + ")" + "\n";
        info += "物理地址:" + getMacAddress(context) + "\n";
        return info;
    }

    /**
     * 检查某应用是否安装
     *
     * @param packageName 应用包名
     * @return 是否安装
     */
    public boolean isAppInstalled(Context context, String packageName) {
        try {
            // Any installed package, including this app itself, resolves here;
            // NameNotFoundException is the only "not installed" signal, and it is also logged.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            LogSwitch.e(TAG, ex);
            return false;
        }
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int maxValue) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The factor fits the width to maxValue, and height takes the same factor to keep the
        // aspect ratio: 1920x1080 with maxValue 960 gives 0.5 and a 960x540 result.
        float scaleWidth = (float) maxValue / width;
        float scaleHeight = scaleWidth;
        float scale;

        if (scaleWidth >= scaleHeight) {
            scale = scaleHeight;
        } else {
            scale = scaleWidth;
        }

        Matrix matrix = new Matrix();
        // 设置缩放系数
        matrix.postScale(scale, scale);

        // Filtering is on, so the scaled pixels are smoothed.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 设备IMEI
     *
     * @param context Context 对象
     * @return IMEI识别码
     */
    public String getDeviceIMEI(Context context) {
        String IMEI;
        // 获取手机IMEI
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Only SecurityException is caught; a null or empty id falls through to the derived
            // value below.
            IMEI = tm.getDeviceId();
        } catch (SecurityException e) {//没有读取手机状态的权限，或系统不再给出IMEI
            LogSwitch.e(TAG, "getDeviceIMEI", e);
            IMEI = null;
        }

        if (IMEI == null || IMEI.length() <= 0) {
            // The fallback is the MD5 of the MAC address joined with the Build fields: a
            // 32-character hex string that repeats on a device for as long as those inputs stay
            // the same.
            IMEI = stringToMD5(getMacAddress(context) + Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE + Build.DISPLAY + Build.HOST
                    + Build.ID + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TAGS + Build.TYPE + Build.USER);
        }
        return IMEI;
    }

    /**
     * 设备IMSI
     */
    public String getDeviceIMSI(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi;
        try {
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
            LogSwitch.e(TAG, "getDeviceIMSI", e);
            imsi = null;
        }
        // Never returns null: a failure or a missing subscriber id both give an empty string.
        if (null == imsi) {
            imsi = "";
        }
        return imsi;
    }

    /**
     * 获取当前应用的渠道
     */
    public String getChannelName(final Context context) {
        String channelName = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the manifest meta-data entry named cloudlife; if it is absent, the empty
            // string is kept.
            Object obj = ai.metaData.get("cloudlife");
            if (null != obj) {
                channelName = obj.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogSwitch.e(TAG, "getChannelName", e);
        }
        return channelName;
    }

    /**
     * 获取Manifest的version,包括versionName和versionCode
     *
     * @param context Context 对象
     * @return String[] result=["versionName", "versionCode"]
     */
    public String[] getVertion(Context context) {
        // Both entries stay null when the lookup fails, so callers must check them before use.
        String[] version = new String[2];
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version[0] = info.versionName;
            version[1] = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            LogSwitch.e(TAG, "getVertion", e);
        }
        return version;
    }
}
