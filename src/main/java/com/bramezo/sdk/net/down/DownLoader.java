/*
 * Downloads a URL into a local file on OkHttp's threads and reports start, percentage progress,
 * completion or failure to a DownCallback on the main looper. Each download is recorded in both
 * tasks and tags under an id string. finish removes both entries on the main thread before the
 * final callback, and clearRequest cancels downloads by id or by tag. finish only reports while
 * the entry still exists, so a download that was cleared first gets no final callback.
 */
package com.bramezo.sdk.net.down;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载，进度回调在主线程
 */
public class DownLoader {
    private static DownLoader sInstance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    //请求id -> 请求；请求id -> tag
    private final Map<String, Call> tasks = new ConcurrentHashMap<>();
    /**
     * Written together with tasks in downData and removed together with it, so both maps hold the
     * same ids.
     */
    private final Map<String, String> tags = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();

    public static synchronized DownLoader getInstance() {
        if (sInstance == null) {
            sInstance = new DownLoader();
        }
        return sInstance;
    }

    public boolean isHasTask(String requestId) {
        return requestId != null && tasks.containsKey(requestId);
    }

    /**
     * 取消并清除请求，按请求id或tag
     */
    public void clearRequest(String key) {
        for (String id : tasks.keySet()) {
            // A key matches either a request id or the tag given to downData, so one tag clears
            // every download that shares it.
            if (id.equals(key) || tags.get(id).equals(key)) {
                // ConcurrentHashMap allows removal while iterating its key set. Cancelling makes
                // OkHttp fail the call, and the later finish finds no entry and stays silent.
                tasks.remove(id).cancel();
                tags.remove(id);
            }
        }
    }

    /**
     * 下载文件到filePath
     *
     * @return 请求id
     */
    public String downData(DownCallback callback, String url, String filePath, String tag) {
        String requestId = String.valueOf(sequence.incrementAndGet());
        // Request.Builder.url throws for a malformed URL before any state is recorded or any
        // callback is posted.
        Call call = client.newCall(new Request.Builder().url(url).build());
        tasks.put(requestId, call);
        tags.put(requestId, tag);
        // State 0 with zero sizes is posted before enqueue, so it always comes before the progress
        // and final callbacks of this download.
        handler.post(() -> callback.down(url, filePath, tag, 0, 0, 0, 0));
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(requestId, () -> callback.down(url, filePath, tag, 2, 0, 0, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                long total = 0;
                long current = 0;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    // contentLength is -1 when the server sends no length; every progress value
                    // then computes to 0, so only the final 100 is reported.
                    total = body.contentLength();
                    File file = new File(filePath);
                    // Parent folders are created so FileOutputStream can open the path; an
                    // existing file is overwritten from the start.
                    file.getParentFile().mkdirs();
                    int lastProgress = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int length;
                        while ((length = in.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
                            current += length;
                            // Whole percentage of bytes so far, e.g. 2,500 of 10,000 gives 25; the
                            // long product keeps large files from overflowing.
                            int progress = total > 0 ? (int) (current * 100 / total) : 0;
                            //100 只在写完后回调一次
                            if (progress > lastProgress && progress < 100) {
                                lastProgress = progress;
                                // Effectively final copies, because the lambda runs later on the
                                // main thread while current keeps growing.
                                long size = total, done = current;
                                handler.post(() -> callback.down(url, filePath, tag, 1, progress, size, done));
                            }
                        }
                    }
                    long size = total, done = current;
                    // The 100 report is made after both streams are closed, so the file is
                    // complete when the callback sees it.
                    finish(requestId, () -> callback.down(url, filePath, tag, 1, 100, size, done));
                } catch (Exception e) {
                    long size = total, done = current;
                    // A failure reports the bytes received so far; a partly written file stays at
                    // filePath.
                    finish(requestId, () -> callback.down(url, filePath, tag, 2, 0, size, done));
                }
            }
        });
        return requestId;
    }

    /**
     * Both the check and the removal run on the main looper, so they are ordered against
     * clearRequest whenever that is also called on the main thread.
     */
    private void finish(String requestId, Runnable callback) {
        handler.post(() -> {
            //已被clearRequest取消的请求不再回调
            if (tasks.remove(requestId) != null) {
                tags.remove(requestId);
                callback.run();
            }
        });
    }
}
