/*
 * Installs a process-wide handler for uncaught exceptions. It writes each stack trace to a new log
 * file through LogsFile, then hands the same exception to the handler that was installed before
 * init. init must run before a crash can be recorded, because uncaughtException builds the
 * LogsFile from the context that init stores.
 */
package com.dranelor.tvgo.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃收集：把未捕获异常的堆栈存入 LogsFile，再交给原来的处理器
 */
public class CrashCollector implements Thread.UncaughtExceptionHandler {

    private static CrashCollector mInstance;
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashCollector() {
    }

    public static synchronized CrashCollector getInstance() {
        if (mInstance == null) {
            mInstance = new CrashCollector();
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // 再次 init 时不把自己当作原处理器，否则崩溃时无限递归
        if (handler != this) {
            mDefaultHandler = handler;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The whole trace, including causes, is rendered to one string before anything is written.
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        new LogsFile(mContext).saveLogs(sw.toString());
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }
}
