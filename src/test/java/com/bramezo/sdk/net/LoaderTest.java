/*
 * Robolectric tests that send real requests from the data loader to a local mock server. The first
 * shuts the server down before sending and expects the callback's error path. The second delays
 * the reply and checks that the task id counts as running until the answer arrives. The callback
 * records the outcome in done and error, which the tests poll through waitFor while the main
 * looper runs.
 */
package com.bramezo.sdk.net;

import static com.dranelor.tvgo.Hosts.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.dranelor.tvgo.Hosts;
import com.dranelor.tvgo.api.RequestBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** What the screen tests don't reach: a refused connection, and isHasTask. */
@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
    private MockWebServer server;
    private Exception error;
    private boolean done;

    /**
     * Both result methods set done, so waitFor ends on success and on failure alike, and error
     * stays null on success. JUnit builds a fresh instance for each test, so both fields start out
     * cleared.
     */
    private final DataCallback callback = new DataCallback() {
        @Override
        public void preExecute(ResponseData request) {
        }

        @Override
        public void notifyMessage(ResponseData request, ResponseData r) {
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

    @Test
    public void refusedConnectionEndsInError() throws Exception {
        // The server is shut down before the request, so the connection is refused and notifyError
        // must fire.
        server.shutdown();
        DataLoader.getInstance().loadData(callback, RequestBuilder.create("http://api.service.example/system/auth").build());
        waitFor(() -> done);
        assertNotNull(error);
    }

    @Test
    public void hasTaskWhileRunning() {
        // The 300 ms body delay keeps the task in flight long enough for the first isHasTask check
        // to see it.
        server.enqueue(new MockResponse().setBody("{\"status\":0,\"data\":{}}").setBodyDelay(300, TimeUnit.MILLISECONDS));
        String id = DataLoader.getInstance().loadData(callback, RequestBuilder.create("http://api.service.example/system/limited").build(InfoType.GET_REQUEST));
        assertTrue(DataLoader.getInstance().isHasTask(id));
        waitFor(() -> done);
        assertFalse(DataLoader.getInstance().isHasTask(id));
        assertNull(error);
    }
}
