package com.bramezo.sdk.net;

import static com.dranelor.tvgo.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.net.down.DownLoader;
import com.dranelor.tvgo.Hosts;
import com.dranelor.tvgo.api.RequestBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
    private MockWebServer server;
    private ResponseData result;
    private Exception error;
    private boolean done;

    private final DataCallback callback = new DataCallback() {
        @Override
        public void preExecute(ResponseData request) {
        }

        @Override
        public void notifyMessage(ResponseData request, ResponseData r) {
            result = r;
            done = true;
        }

        @Override
        public void notifyError(ResponseData request, ResponseData r, Exception e) {
            error = e;
            done = true;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = Hosts.server();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String load(ResponseData request) {
        done = false;
        String id = DataLoader.getInstance().loadData(callback, request);
        waitFor(() -> done);
        return id;
    }

    @Test
    public void postSendsGzippedJsonWithHeadersAndHandsBackData() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":0,\"message\":\"\",\"data\":{\"logId\":7}}"));
        load(RequestBuilder.create("http://api.service.example/log/watch").addParam("channelId", 3).build());

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("0", request.getHeader("os"));
        assertEquals("gzip", request.getHeader("Content-Encoding"));
        String body = new Buffer().readFrom(new GZIPInputStream(request.getBody().inputStream())).readUtf8();
        assertEquals(3, JSON.parseObject(body).getIntValue("channelId"));
        assertEquals(7, JSON.parseObject(result.data.toString()).getIntValue("logId"));
    }

    @Test
    public void getSendsParamsAsQuery() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":0,\"data\":[1,2]}"));
        load(RequestBuilder.create("http://api.service.example/order/check").addParam("uuid", "u1").build(InfoType.GET_REQUEST));

        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("/order/check?uuid=u1", request.getPath());
        assertEquals("[1,2]", result.data.toString());
    }

    @Test
    public void nonZeroStatusAndRefusedConnectionEndInError() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":1,\"message\":\"bad\"}"));
        load(RequestBuilder.create("http://api.service.example/system/auth").build());
        assertEquals("bad", error.getMessage());

        server.shutdown();
        error = null;
        load(RequestBuilder.create("http://api.service.example/system/auth").build());
        assertNotNull(error);
    }

    @Test
    public void hasTaskWhileRunning() {
        server.enqueue(new MockResponse().setBody("{\"status\":0,\"data\":{}}").setBodyDelay(300, TimeUnit.MILLISECONDS));
        String id = DataLoader.getInstance().loadData(callback, RequestBuilder.create("http://api.service.example/system/limited").build(InfoType.GET_REQUEST));
        assertTrue(DataLoader.getInstance().isHasTask(id));
        waitFor(() -> done);
        assertFalse(DataLoader.getInstance().isHasTask(id));
        assertNull(error);
    }

    @Test
    public void downLoaderWritesFileWithProgressAndFailsOn404() throws Exception {
        File file = File.createTempFile("down", ".apk");
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[50000])));
        server.enqueue(new MockResponse().setResponseCode(404));
        List<Integer> progress = new ArrayList<>();
        List<Integer> states = new ArrayList<>();
        String url = "http://api.service.example/apk/TVGO54.apk";
        DownLoader.getInstance().downData((u, path, tag, state, p, total, current) -> {
            states.add(state);
            progress.add(p);
        }, url, file.getPath(), url);
        waitFor(() -> progress.contains(100));
        assertEquals(50000, file.length());
        assertEquals(Integer.valueOf(1), states.get(states.size() - 1));

        DownLoader.getInstance().downData((u, path, tag, state, p, total, current) -> states.add(state), url, file.getPath(), url);
        waitFor(() -> states.get(states.size() - 1) == 2);
    }
}
