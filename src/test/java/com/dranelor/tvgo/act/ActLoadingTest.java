/*
 * Robolectric tests for the launch screen, run against a local mock server that answers in queue
 * order. They cover the area check, registration, version and free time, the billing connection,
 * the three-second hand-off to the main or update screen, permission prompts, request retries,
 * crash upload and the parsing of network type. setUp binds the server, grants both permissions
 * and clears the billing singleton by reflection, so each test starts with no connected service.
 * The tests read their results from shared preferences, the session context and the next started
 * activity.
 */
package com.dranelor.tvgo.act;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static com.dranelor.tvgo.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.android.billingclient.api.BillingClient;
import com.dranelor.tvgo.Hosts;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.app.SessionContext;
import com.dranelor.tvgo.bean.UserInfo;
import com.dranelor.tvgo.billing.BillingManager;
import com.dranelor.tvgo.constants.Const;
import com.dranelor.tvgo.task.TaskGetNetWorkIP;
import com.dranelor.tvgo.task.TaskSendErr;
import com.dranelor.tvgo.utils.CrashCollector;
import com.dranelor.tvgo.utils.LogsFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dranelor.tvgo.act") // ActLoading's 3 s follow the host's clock
public class ActLoadingTest {
    private MockWebServer server;
    private Application app;
    private final SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance();

    @Before
    public void setUp() throws Exception {
        server = Hosts.server();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        // 每个测试是一次新启动：没有已连接的计费服务
        Field billing = BillingManager.class.getDeclaredField("instance");
        billing.setAccessible(true);
        billing.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static MockResponse ok(String data) {
        // Example: ok("{}") yields a body with status 0, an empty message and data {}.
        return new MockResponse().setBody("{\"status\":0,\"message\":\"\",\"data\":" + data + "}");
    }

    private ActLoading launch() {
        // setup takes the activity through create, start and resume, so the launch flow begins
        // inside this call.
        return Robolectric.buildActivity(ActLoading.class).setup().get();
    }

    private static void idleSeconds(int seconds) {
        // Moves the main looper's clock forward and runs everything due by then, delayed posts
        // included.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String started(ActLoading a) {
        // Reading the intent consumes it: the next call returns the following intent or null, and
        // the later assertNull checks rely on this.
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void launchChecksAreaRegistersConnectsBillingAndOpensMainAfterThreeSeconds() throws Exception {
        // Queued replies are served in order: the first answers the area check and the second
        // answers the registration.
        server.enqueue(ok("{\"areaLimited\":0}"));
        server.enqueue(ok("{\"uuid\":\"u1\",\"freeTime\":0,\"version\":\"53\"}"));
        File old = new File(MDMUtils.getExternalFilesDir("updates"), "old.apk");
        assertTrue(old.createNewFile());
        ActLoading a = launch();
        // A nonzero free time in preferences shows that the registration reply has been handled.
        waitFor(() -> prefs.getLong(Const.FREE_TIME, 0) > 0);
        assertEquals("/system/limited", server.takeRequest().getPath());
        assertEquals("/system/auth", server.takeRequest().getPath());
        assertEquals("555555", prefs.getString(Const.CHANNEL_NAME));
        // A reply freeTime of 0 stores 30 × 60 × 1000 = 1,800,000 ms. In the update test a reply
        // of 60 stores 60,000, so nonzero values are read as seconds.
        assertEquals(30 * 60 * 1000, prefs.getLong(Const.FREE_TIME, 0));
        assertEquals("u1", SessionContext.getUserUuid());
        assertFalse(old.exists());

        // Running only the tasks due now shows that the main screen is not opened before three
        // seconds have passed.
        shadowOf(getMainLooper()).idle();
        assertNull(started(a));
        idleSeconds(3);
        assertTrue(BillingManager.getInstance().isServiceConnected());
        assertEquals(ActMain.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void limitedAreaShowsDialogWhoseButtonExits() {
        // areaLimited 1 stops the flow at a dialog. The request count of 1 below shows that
        // registration is never sent.
        server.enqueue(ok("{\"areaLimited\":1}"));
        ActLoading a = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.no_support_area), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void newerVersionOpensUpdateWithTheVersion() {
        // An empty data object also passes the area check.
        server.enqueue(ok("{}"));
        // Version 53 in the first test leads to the main screen, while 54 here leads to the update
        // screen.
        server.enqueue(ok("{\"uuid\":\"u2\",\"freeTime\":60,\"version\":\"54\"}"));
        ActLoading a = launch();
        waitFor(a::isFinishing);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ActUpdate.class.getName(), intent.getComponent().getClassName());
        // The version extra is a JSON text, and its version field carries the value from the
        // reply.
        assertEquals("54", JSON.parseObject(intent.getStringExtra("version")).getString("version"));
        assertEquals(60000, prefs.getLong(Const.FREE_TIME, 0));
        idleSeconds(3);
        assertNull(started(a));
    }

    /** BaseActivity asks phone state, then storage; each answer reaches ActLoading's callback. */
    @Test
    public void permissionsAskedInTurnAndDenialFinishes() throws Exception {
        // Both permissions are denied first, so that launching asks for them again, one at a time.
        shadowOf(app).denyPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        // Refusing phone state finishes the screen at once and storage is never asked for, which
        // is why answer replies only once in that case.
        assertTrue(answer(PERMISSION_DENIED, 0).isFinishing());
        assertTrue(answer(PERMISSION_GRANTED, PERMISSION_DENIED).isFinishing());
        // No request goes out until both permissions are granted.
        assertEquals(0, server.getRequestCount());
        server.enqueue(ok("{\"areaLimited\":1}"));
        // With both granted the flow goes on to the area check. That check answers limited, so the
        // flow stops there.
        assertFalse(answer(PERMISSION_GRANTED, PERMISSION_GRANTED).isFinishing());
        assertEquals("/system/limited", server.takeRequest(5, TimeUnit.SECONDS).getPath());
    }

    private ActLoading answer(int phone, int storage) {
        ActLoading a = launch();
        reply(a, READ_PHONE_STATE, phone);
        if (phone == PERMISSION_GRANTED)
            reply(a, WRITE_EXTERNAL_STORAGE, storage);
        return a;
    }

    /** The user's answer to the permission request, delivered as the system does. */
    private static void reply(ActLoading a, String permission, int result) {
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        // Robolectric records the system permission prompt as an activity started for a result.
        // The names extra in that intent must list the expected permission first.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(permission, request.getStringArrayExtra(names)[0]);
        Intent answer = new Intent().putExtra(names, new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Passing the answer back with the same request intent routes it to the activity's
        // permission-result callback.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, answer);
    }

    @Test
    public void failedRequestsRetryAfterThreeSeconds() {
        // The replies come in this order: a 500, a good area check, a registration that fails with
        // status 1, then a good registration. Each failure causes one retry.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(ok("{\"areaLimited\":0}"));
        server.enqueue(new MockResponse().setBody("{\"status\":1,\"message\":\"busy\"}"));
        server.enqueue(ok("{\"uuid\":\"u3\"}"));
        ActLoading a = launch();
        long begin = SystemClock.uptimeMillis();
        waitFor(() -> {
            // Each poll moves the looper clock on by 100 ms, so the three-second retry timers fire
            // while the test waits for network replies.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return server.getRequestCount() == 4;
        });
        //两次失败各等3秒再重试
        assertTrue(SystemClock.uptimeMillis() - begin >= 6000);
        waitFor(() -> {
            idleSeconds(1);
            return a.isFinishing();
        });
        assertEquals(ActMain.class.getName(), started(a));
    }

    @Test
    public void billingFailureShowsRetryDialog() {
        // The billing setup is made to report unavailable, and the launch flow then shows a retry
        // dialog instead of opening the main screen.
        BillingClient.setTestSetupResponse(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        server.enqueue(ok("{\"areaLimited\":0}"));
        server.enqueue(ok("{\"uuid\":\"u4\"}"));
        ActLoading a = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.init_failed_msg), shadowOf(dialog).getMessage());
        // While the dialog is showing, the timer starts nothing.
        idleSeconds(3);
        assertNull(started(a));
        // The positive button retries the setup, and three seconds later the main screen opens.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleSeconds(3);
        assertEquals(ActMain.class.getName(), started(a));
    }

    @Test
    public void crashIsSavedPassedOnThenUploadedAndDeleted() throws Exception {
        Throwable[] passed = new Throwable[1];
        // This handler is installed first, so CrashCollector keeps it as the previous handler and
        // the test can see that the exception was passed on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed[0] = e);
        CrashCollector.getInstance().init(app);
        RuntimeException boom = new RuntimeException("boom");
        Thread thread = new Thread(() -> {
            throw boom;
        });
        thread.start();
        thread.join();
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertSame(boom, passed[0]);
        LogsFile logs = new LogsFile(app);
        // The saved file holds the stack trace, and the first line of the trace contains the
        // message.
        assertTrue(logs.readLogs().contains("boom"));

        UserInfo user = new UserInfo();
        user.uuid = "u5";
        SessionContext.setUserInfo(user);
        // The upload reply carries null data; only the request body is checked.
        server.enqueue(ok("null"));
        new TaskSendErr().execute();
        // The upload body is gzip-compressed JSON, so it is unzipped before it is read.
        Buffer body = new Buffer().readFrom(new GZIPInputStream(server.takeRequest(5, TimeUnit.SECONDS).getBody().inputStream()));
        String sent = body.readUtf8();
        assertTrue(sent.contains("\"uuid\":\"u5\"") && sent.contains("boom"));
        // After a successful upload the task deletes the logs, so readLogs returns null again.
        waitFor(() -> logs.readLogs() == null);
    }

    @Test
    public void operatorTextGivesNetworkType() throws Exception {
        // Each pair holds a city text and the network type stored for it. The operator word at the
        // end of the text picks the type, and a text with none of the three words gives 5.
        String[][] cases = {{"广东省广州市 移动", "3"}, {"上海市 电信", "2"}, {"北京市 联通", "4"}, {"香港", "5"}};
        for (String[] c : cases) {
            ResponseData reply = new ResponseData();
            reply.data = ("{\"city\":\"" + c[0] + "\"}").getBytes("UTF-8");
            // The reply handler is called directly with a reply built by hand, so no network
            // request is made.
            new TaskGetNetWorkIP().notifyMessage(null, reply);
            assertEquals(Integer.parseInt(c[1]), prefs.getInt(Const.NET_WORK_TYPE, 0));
        }
    }
}
