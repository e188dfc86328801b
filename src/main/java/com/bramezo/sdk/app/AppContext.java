/*
 * Holds one process-wide Context in a public static field, for code that has no Context of its
 * own.
 */
package com.bramezo.sdk.app;

import android.content.Context;

/**
 * 全局Context，应用启动时(TVApplication)设置
 */
public class AppContext {
    public static Context mMainContext;
}
