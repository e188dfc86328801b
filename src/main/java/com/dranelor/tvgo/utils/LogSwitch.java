/*
 * Thin static wrappers over android.util.Log, one per level, so that all logging goes through one
 * place. The error overloads join the method name and the message with a colon.
 */
package com.dranelor.tvgo.utils;

import android.util.Log;

/**
 * 日志输出工具，统一经 android.util.Log 输出
 */
public class LogSwitch {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, "", tr);
    }

    /**
     * @param method 出错的方法名
     */
    public static void e(String tag, String method, Throwable tr) {
        Log.e(tag, method, tr);
    }

    /**
     * Example: method "load" and msg "timeout" are logged as "load: timeout".
     */
    public static void e(String tag, String method, String msg) {
        Log.e(tag, method + ": " + msg);
    }

    public static void e(String tag, String method, String msg, Throwable tr) {
        Log.e(tag, method + ": " + msg, tr);
    }
}
