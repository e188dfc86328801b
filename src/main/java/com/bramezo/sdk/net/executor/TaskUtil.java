/*
 * Runs each TaskBasic on a shared cached thread pool; the Future is discarded, so execute's result
 * and any exception it throws go unseen.
 */
package com.bramezo.sdk.net.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskUtil {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * 在后台线程执行任务
     */
    public static void submitTask(TaskBasic<?> task) {
        EXECUTOR.submit(task::execute);
    }
}
