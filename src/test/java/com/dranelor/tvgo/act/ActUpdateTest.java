/*
 * Checks the update screen under Robolectric. Each test opens it with a version record sent as a
 * JSON extra, and a mock web server serves a 64 KiB body of zeros as the package. Clicks and keys
 * are followed by flushing the main looper, and the tests then poll the button text until
 * background downloads end. Shadows capture started intents and toasts, so the tests can assert
 * the settings, install and main-screen intents. Between tests, the mock server is shut down and
 * FileProvider's static path cache is emptied, so each test resolves content URIs against its own
 * files directory.
 */
package com.dranelor.tvgo.act;

import static com.dranelor.tvgo.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranelor.tvgo.Hosts;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.bean.VersionBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ActUpdateTest {
    /**
     * Bytes in every served package; comparing the saved file's length with this proves the whole
     * body was written.
     */
    private static final int SIZE = 64 * 1024;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = Hosts.server();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // FileProvider 静态缓存了上一个测试的临时目录
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so access must be opened; it is static, so it is read with a null
        // receiver.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * A forceUpdate of 0 means optional and 1 means forced. setup() runs the create, start and
     * resume steps, so views are laid out before the activity is returned.
     */
    private ActUpdate open(int forceUpdate) {
        VersionBean v = new VersionBean();
        v.version = "54";
        v.desc = "修复若干问题";
        v.url = "http://api.service.example/apk/TVGO54.apk";
        v.forceUpdate = forceUpdate;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActUpdate.class).putExtra("version", JSON.toJSONString(v));
        return Robolectric.buildActivity(ActUpdate.class, intent).setup().get();
    }

    /**
     * Each download consumes one queued response, so a test that downloads twice must queue twice.
     */
    private void apk() {
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[SIZE])));
    }

    /**
     * The click listener runs at once, and idle then runs whatever it posted to the main looper,
     * so the UI is settled before the next assertion.
     */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Polled through Hosts.waitFor because the text changes only after work off the test thread
     * ends.
     */
    private static void waitForText(Activity a, int id, String text) {
        waitFor(() -> text.equals(text(a, id)));
    }

    /**
     * The file name matches the last path segment of the url set in open.
     */
    private static File apkFile(Activity a) {
        return new File(a.getExternalFilesDir("updates"), "TVGO54.apk");
    }

    private static void assertInstallIntent(Intent install) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The authority and the updates segment must agree with the app's FileProvider setup for
        // the install to resolve.
        assertEquals("content://com.dranelor.tvgo.fileProvider/updates/TVGO54.apk", install.getData().toString());
    }

    @Test
    public void showsDescAndOffersCancelToMainOnlyWhenNotForced() {
        // Not forced: the cancel button shows, and clicking it starts ActMain and finishes this
        // screen; when forced, the button is gone.
        ActUpdate a = open(0);
        assertEquals("修复若干问题", text(a, R.id.content_text));
        View cancel = a.findViewById(R.id.cancle_btn);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        click(cancel);
        assertEquals(ActMain.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        assertEquals(View.GONE, open(1).findViewById(R.id.cancle_btn).getVisibility());
    }

    @Test
    public void updateDownloadsWithPercentThenInstalls() throws Exception {
        // With install permission granted, no settings detour happens, so the next started intent
        // is the installer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        apk();
        ActUpdate a = open(0);
        assertEquals(a.getString(R.string.update), text(a, R.id.update_btn));
        // Every text the button ever shows is collected, since progress values pass too quickly to
        // be caught by polling.
        Set<String> seen = new HashSet<>();
        ((TextView) a.findViewById(R.id.update_btn)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                seen.add(s.toString());
            }
        });
        click(a.findViewById(R.id.update_btn));
        assertEquals(View.GONE, a.findViewById(R.id.cancle_btn).getVisibility());
        waitForText(a, R.id.update_btn, a.getString(R.string.install));
        assertTrue(seen.contains(a.getString(R.string.upgrade_progress_tip, "0%")));
        // The range covers 1 to 99, so at least one step between start and end must have been
        // shown.
        assertTrue(IntStream.range(1, 100).anyMatch(p -> seen.contains(a.getString(R.string.upgrade_progress_tip, p + "%"))));
        assertEquals("/apk/TVGO54.apk", server.takeRequest().getPath());
        assertEquals(SIZE, apkFile(a).length());
        assertInstallIntent(shadowOf(a).getNextStartedActivity());

        // 安装包被删：提示并重新下载
        apk();
        // The delete must succeed, proving the file existed; the next click finds it missing,
        // shows a toast, and downloads again from the second queued body.
        assertTrue(apkFile(a).delete());
        click(a.findViewById(R.id.update_btn));
        assertEquals(a.getString(R.string.update_apk_not_exit), ShadowToast.getTextOfLatestToast());
        waitForText(a, R.id.update_btn, a.getString(R.string.install));
        assertEquals(SIZE, apkFile(a).length());
    }

    @Test
    public void failedDownloadByEnterOffersRetry() {
        // The first request gets a 404 and the retry gets the package.
        server.enqueue(new MockResponse().setResponseCode(404));
        apk();
        ActUpdate a = open(1);
        // Enter on the remote starts the download just as a click does.
        a.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitForText(a, R.id.update_btn, a.getString(R.string.retry));
        assertEquals(a.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
        // The button stays enabled so the retry can be pressed.
        assertTrue(a.findViewById(R.id.update_btn).isEnabled());

        click(a.findViewById(R.id.update_btn));
        waitForText(a, R.id.update_btn, a.getString(R.string.install));
        assertEquals(SIZE, apkFile(a).length());
    }

    @Test
    public void unknownSourcesSettingsFirstThenInstallOnOk() {
        // Without install permission, a finished download first opens the unknown-sources settings
        // page for this package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        apk();
        ActUpdate a = open(0);
        click(a.findViewById(R.id.update_btn));
        waitForText(a, R.id.update_btn, a.getString(R.string.install));
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.dranelor.tvgo", settings.getDataString());

        // A cancelled result starts nothing; once permission is granted, an OK result leads
        // straight to the installer.
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        assertInstallIntent(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void backFinishesOrExitsAppWhenForced() {
        // A second live instance shows what back does to other activities: an optional update
        // finishes only itself, while a forced one also finishes the other.
        ActUpdate other = open(0);
        ActUpdate a = open(0);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertFalse(other.isFinishing());

        ActUpdate forced = open(1);
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(forced.isFinishing());
        assertTrue(other.isFinishing());
    }
}
