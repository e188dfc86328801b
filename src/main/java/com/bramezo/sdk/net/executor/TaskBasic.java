/*
 * Unit of background work; TaskUtil.submitTask runs execute and never reads its result.
 */
package com.bramezo.sdk.net.executor;

/**
 * 后台任务，由 TaskUtil.submitTask 执行
 */
public abstract class TaskBasic<T> {
    protected final String TAG = getClass().getSimpleName();

    public abstract T execute();
}
