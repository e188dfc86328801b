package com.bramezo.sdk.net.down;

/**
 * 下载回调，在主线程
 */
public interface DownCallback {
    /**
     * @param state 0 开始，1 进度(progress 为 100 时完成)，2 失败
     */
    void down(String url, String filePath, String tag, int state, int progress, long totalSize, long currentSize);
}
