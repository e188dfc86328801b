/*
 * Sends JSON HTTP requests through one shared OkHttp client and reports every outcome on the main
 * thread. loadData builds either a GET with query parameters or a POST with a JSON body,
 * gzip-compressed when the caller asks for it. It queues the call and records it in tasks under a
 * numeric id string. On OkHttp's worker thread the response is read and either split as a {status,
 * message, data} envelope or kept as raw bytes. deliver then removes the task and calls the
 * DataCallback from the main looper, so isHasTask stays true from queueing until that delivery
 * runs.
 */
package com.bramezo.sdk.net.data;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 数据请求：OkHttp异步请求，回调在主线程
 */
public class DataLoader {
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    private static DataLoader sInstance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled from whichever thread calls loadData and emptied on the main thread, so it is a
     * concurrent map.
     */
    private final Map<String, Call> tasks = new ConcurrentHashMap<>();
    /**
     * Source of request ids; the first request gets "1", and each later one gets the next number.
     */
    private final AtomicInteger sequence = new AtomicInteger();

    public static synchronized DataLoader getInstance() {
        if (sInstance == null) {
            sInstance = new DataLoader();
        }
        return sInstance;
    }

    /**
     * A null id is answered false before the map is touched, because ConcurrentHashMap rejects
     * null keys.
     */
    public boolean isHasTask(String requestId) {
        return requestId != null && tasks.containsKey(requestId);
    }

    /**
     * 发起请求
     *
     * @return 请求id
     */
    public String loadData(DataCallback callback, ResponseData request) {
        // The id is taken before the request is built, so a request that fails to build still
        // returns an id that never enters tasks.
        String requestId = String.valueOf(sequence.incrementAndGet());
        Request.Builder builder = new Request.Builder();
        if (request.header != null) {
            // Every header value goes through String.valueOf, so a null value is sent as the text
            // null.
            for (Map.Entry<String, Object> entry : request.header.entrySet())
                builder.header(entry.getKey(), String.valueOf(entry.getValue()));
        }
        try {
            // Any type other than the exact text GET_REQUEST, null included, is sent as a POST.
            if (InfoType.GET_REQUEST.toString().equals(request.type)) {
                //GET：参数放在url上
                HttpUrl.Builder url = HttpUrl.get(request.path).newBuilder();
                // Data that is not a Map, such as null or a bean, adds no query parameters.
                if (request.data instanceof Map) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) request.data).entrySet())
                        url.addQueryParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
                builder.url(url.build());
            } else {
                //POST：JSON参数，按头部Content-Encoding压缩
                byte[] body = (request.data == null ? "{}" : JSON.toJSONString(request.data)).getBytes(StandardCharsets.UTF_8);
                // The body is compressed only when the caller's header map holds the String gzip
                // under Content-Encoding; that header is already on the builder, so the server is
                // told the body is compressed.
                if (request.header != null && "gzip".equals(request.header.get("Content-Encoding")))
                    body = gzip(body);
                builder.url(request.path).post(RequestBody.create(JSON_TYPE, body));
            }
        } catch (Exception e) {
            // A malformed URL or a serialisation failure reaches notifyError with a null result,
            // without preExecute and without an entry in tasks.
            handler.post(() -> callback.notifyError(request, null, e));
            return requestId;
        }
        Call call = client.newCall(builder.build());
        // The call is registered before it is queued, so isHasTask is already true when the id is
        // returned.
        tasks.put(requestId, call);
        // preExecute is posted before enqueue, and the main looper runs posts in order, so it
        // always runs before deliver's post for the same request.
        handler.post(() -> callback.preExecute(request));
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(requestId, callback, request, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The new result mirrors the request's routing fields, so callbacks can tell
                // requests apart by flag or path.
                ResponseData result = new ResponseData();
                result.path = request.path;
                result.type = request.type;
                result.flag = request.flag;
                result.isAnalyze = request.isAnalyze;
                Exception error = null;
                try {
                    // A non-2xx status becomes an IOException. For example, a 404 reaches
                    // notifyError with the message HTTP 404 and a result whose data is null.
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    byte[] bytes = response.body().bytes();
                    if (request.isAnalyze) {
                        // The body is decoded as UTF-8 and must be a JSON object; anything else
                        // ends in the catch below and is reported as an error.
                        JSONObject json = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
                        result.data = json.get("data");
                        // data is stored before status is checked, so a non-zero status still
                        // hands the server's data to notifyError together with message. A missing
                        // status reads as 0 and counts as success.
                        if (json.getIntValue("status") != 0)
                            error = new Exception(json.getString("message"));
                    } else {
                        result.data = bytes;
                    }
                } catch (Exception e) {
                    error = e;
                } finally {
                    // Closing in finally releases the connection whether the body was read or an
                    // exception was thrown.
                    response.close();
                }
                deliver(requestId, callback, request, result, error);
            }
        });
        return requestId;
    }

    private void deliver(String requestId, DataCallback callback, ResponseData request, ResponseData result, Exception error) {
        // All of this, including removing the task, runs on the main thread, so a callback already
        // sees isHasTask false for its own id.
        handler.post(() -> {
            tasks.remove(requestId);
            if (error != null) {
                callback.notifyError(request, result, error);
                return;
            }
            try {
                // An exception thrown while handling a good result goes to notifyError with the
                // same result, so one request can get notifyMessage partway through and then
                // notifyError.
                callback.notifyMessage(request, result);
            } catch (Exception e) {
                callback.notifyError(request, result, e);
            }
        });
    }

    /**
     * The GZIP stream is closed before toByteArray because closing writes the trailer; reading the
     * buffer inside the try would return incomplete output.
     */
    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        return out.toByteArray();
    }
}
