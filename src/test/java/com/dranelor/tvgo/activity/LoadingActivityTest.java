/*
 * Checks the loading screen's start-up sequence. It mails a saved crash log to an in-process
 * GreenMail SMTP server, which runs in its own class loader and is driven only through reflection.
 * It posts a registration request to a mock server and retries failures after 3 s. Based on the
 * returned version, it opens the update screen or the main screen. The main looper's fake clock is
 * advanced with idleFor to time the retry exactly, while network work runs on real threads and is
 * awaited with waitFor or short sleeps.
 */
package com.dranelor.tvgo.activity;

import static com.dranelor.tvgo.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dranelor.tvgo.Hosts;
import com.dranelor.tvgo.utils.LogsFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /** Mails the saved crash log, deleting it after the send; registers, retrying a failure after 3 s; opens UpdateActivity or MainActivity. */
    @Test
    public void mailsLogsRegistersAndOpensNextScreen() throws Exception {
        // The log written here is read and mailed by the activity when it starts.
        LogsFile logs = new LogsFile(RuntimeEnvironment.getApplication());
        logs.saveLogs("boom-trace");
        // The mail server must be running before the activity is built, so the first send finds
        // it.
        Object mail = greenMail();
        LoadingActivity first = Robolectric.buildActivity(LoadingActivity.class).setup().get(); // the service is down
        MockWebServer server = null;
        try {
            // Arguments go through reflection as boxed values and are unboxed by invoke; the call
            // waits up to 10 s for one message.
            assertTrue((Boolean) call(mail, "waitForIncomingEmail", 10_000L, 1));
            String body = (String) call(((Object[]) call(mail, "getReceivedMessages"))[0], "getContent");
            assertTrue(body.contains("软件包名:com.dranelor.tvgo") && body.contains("boom-trace"));
            // The log is deleted only after a send, so readLogs eventually returns null.
            waitFor(() -> logs.readLogs() == null);

            // The server starts only now, so the first registration was refused and a retry is
            // pending.
            server = Hosts.server();
            // The first answer carries version 54 and should lead to UpdateActivity; the second,
            // for the next activity, carries 53 and should lead to MainActivity.
            server.enqueue(new MockResponse().setBody("{\"status\":0,\"data\":{\"uuid\":\"u1\",\"version\":\"54\",\"desc\":\"new\"}}"));
            server.enqueue(new MockResponse().setBody("{\"status\":0,\"data\":{\"uuid\":\"u1\",\"version\":\"53\"}}"));
            // After 2.9 s of looper time no request has arrived; another 0.2 s passes the 3 s mark
            // and the retry is sent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
            assertEquals(0, server.getRequestCount());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            RecordedRequest auth = server.takeRequest();
            assertEquals("POST /system/auth HTTP/1.1", auth.getRequestLine());
            assertTrue(auth.getBody().readUtf8().contains("appVersion=0.53"));
            waitFor(first::isFinishing);
            Intent update = shadowOf(first).getNextStartedActivity();
            assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
            // The whole data object is handed on as a JSON string under this extra.
            assertTrue(update.getStringExtra("Activity_Intent").contains("\"desc\":\"new\""));

            LoadingActivity second = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            waitFor(second::isFinishing);
            assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        } finally {
            if (server != null)
                server.shutdown();
            call(mail, "stop");
        }
    }

    /** A device that gives no IMEI; an error status is retried after 3 s; a version that is no number opens MainActivity. */
    @Test
    public void registersWithoutImeiRetriesAnErrorAndSkipsAnOddVersion() throws Exception {
        // Without the phone-state permission the device gives no IMEI.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        MockWebServer server = Hosts.server();
        try {
            server.enqueue(new MockResponse().setBody("{\"status\":1,\"message\":\"busy\"}"));
            server.enqueue(new MockResponse().setBody("{\"status\":0,\"data\":{\"uuid\":\"u1\",\"version\":\"2.0\"}}"));
            LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            // Registration still sends an imei field, here exactly 32 lowercase hex characters.
            assertTrue(server.takeRequest().getBody().readUtf8().matches(".*imei=[0-9a-f]{32}&.*"));
            Thread.sleep(300); // the error has reached the main looper
            // 3.1 s passes the 3 s retry delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
            waitFor(activity::isFinishing);
            // Exactly two requests were made: the error and its retry.
            assertEquals(2, server.getRequestCount());
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.shutdown();
        }
    }

    /** Left while the service is down: no retry runs after the screen is gone, and no screen opens. */
    @Test
    public void stopsRegisteringOnceDestroyed() throws Exception {
        // No server is running yet, so the first registration is refused.
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        Thread.sleep(500); // the refused connection has been reported
        // The screen is destroyed before the server starts. Then 3.5 s of looper time and a real
        // half second give any scheduled retry the chance to reach the server, so a count of zero
        // proves none ran.
        controller.pause().stop().destroy();
        MockWebServer server = Hosts.server();
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, server.getRequestCount());
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        } finally {
            server.shutdown();
        }
    }

    /**
     * GreenMail on smtp.163.com:25 with SendMail's account, in a class loader of its own: it parses mail through
     * Session.getDefaultInstance(props), which MailSender's default session (with its authenticator) refuses.
     */
    private static Object greenMail() throws Exception {
        // These classes are used only to locate the jar files that contain them.
        String[] classes = {"com.icegreen.greenmail.util.GreenMail", "javax.mail.Session", "javax.activation.DataHandler", "org.slf4j.LoggerFactory"};
        URL[] jars = new URL[classes.length];
        for (int i = 0; i < jars.length; i++) {
            // A resource inside a jar has a URL of the form jar:file:...!/entry.
            String url = LoadingActivityTest.class.getClassLoader().getResource(classes[i].replace('.', '/') + ".class").toString();
            // Dropping the four-character jar: prefix and everything from !/ leaves the jar file's
            // own URL.
            jars[i] = new URL(url.substring(4, url.indexOf("!/")));
        }
        // With the platform loader as parent, only these four jars and the JDK are visible, so
        // none of the test classpath's mail classes mix in.
        ClassLoader loader = new URLClassLoader(jars, ClassLoader.getPlatformClassLoader());
        Class<?> setup = loader.loadClass("com.icegreen.greenmail.util.ServerSetup");
        // ServerSetup takes a port, a bind address and a protocol; the server speaks SMTP on port
        // 25 at the address the mail host name resolves to.
        Object mail = loader.loadClass(classes[0]).getConstructor(setup).newInstance(setup.getConstructor(int.class, String.class, String.class)
                .newInstance(25, InetAddress.getByName("smtp.163.com").getHostAddress(), "smtp"));
        // The account must exist for the app's authenticated login to be accepted.
        call(mail, "setUser", "sender@mail.example", "sender", "YOUR_MAIL_PASSWORD");
        call(mail, "start");
        return mail;
    }

    /**
     * Matches a public method by name and parameter count only; invoke unboxes wrapper arguments
     * to primitive parameters.
     */
    private static Object call(Object target, String name, Object... args) throws Exception {
        Thread thread = Thread.currentThread();
        ClassLoader own = thread.getContextClassLoader();
        thread.setContextClassLoader(target.getClass().getClassLoader()); // JavaMail finds its handlers through it
        try {
            for (Method m : target.getClass().getMethods())
                if (m.getName().equals(name) && m.getParameterCount() == args.length)
                    return m.invoke(target, args);
            throw new NoSuchMethodException(name);
        } finally {
            // Restored even on failure, so the rest of the test loads classes through its own
            // loader.
            thread.setContextClassLoader(own);
        }
    }
}
