/*
 * Shared test helpers. server binds a mock server to port 80 at the address that the app's API
 * host name resolves to, so requests to the app's own absolute URLs reach it. waitFor drives the
 * Robolectric main looper until a condition holds, or fails the test after a time limit.
 */
package com.dranelor.tvgo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

/** Test helpers: the loopback server on the port the app's URLs use, and waiting on the main looper. */
public final class Hosts {
    private Hosts() {
    }

    /** A MockWebServer on port 80 of the address the hosts file gives the app's hosts. */
    public static MockWebServer server() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("api.service.example"), 80);
        return server;
    }

    /** Runs the main looper until the condition holds (OkHttp answers on its own threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds of real time. idle only runs tasks that are already due, and
        // the 10 ms sleep gives the network threads time to post their replies.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
