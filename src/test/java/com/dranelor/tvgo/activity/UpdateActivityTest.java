/*
 * Robolectric test that runs UpdateActivity through its whole update flow. It checks the cancel
 * path, then a failed download that offers retry, then a throttled download that shows its
 * progress and leads to the install intent, and last a forced update where back exits. Each screen
 * is built by open() from a JSON extra. The download is served from the queued MockWebServer
 * responses, and waitFor polls for the button text because the download finishes off the main
 * thread.
 */
package com.dranelor.tvgo.activity;

import static com.dranelor.tvgo.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dranelor.tvgo.Hosts;
import com.dranelor.tvgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    /**
     * Builds the intent with an "Activity_Intent" extra that holds the update as a JSON string
     * (desc, url, forceUpdate). It then runs the activity through setup() so that its views are
     * created and resumed before the test reads them.
     */
    private static UpdateActivity open(int forceUpdate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class).putExtra("Activity_Intent",
                "{\"desc\":\"修复若干问题\",\"url\":\"http://tvg.example/apk/tvgo.apk\",\"forceUpdate\":" + forceUpdate + "}");
        return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
    }

    /** Desc and cancel; a failed download offers retry; the download shows its percentage, then install; back exits on a forced update. */
    @Test
    public void showsDownloadsInstallsAndExits() throws Exception {
        UpdateActivity cancelled = open(0);
        assertEquals("修复若干问题", ((TextView) cancelled.findViewById(R.id.activity_update_textview_content)).getText().toString());
        // Cancel must start MainActivity and also finish this screen, as the next two asserts
        // check.
        cancelled.findViewById(R.id.activity_update_textview_cancle).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(cancelled).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cancelled.isFinishing());

        UpdateActivity activity = open(0);
        TextView update = activity.findViewById(R.id.activity_update_textview_update);
        // The download's requests are answered by this server's queued responses, in the order
        // they were queued.
        MockWebServer server = Hosts.server();
        try {
            server.enqueue(new MockResponse()); // empty body: nothing to save
            // While the download runs, the cancel label is hidden, so the user can no longer leave
            // mid-download.
            update.performClick();
            assertEquals(View.GONE, activity.findViewById(R.id.activity_update_textview_cancle).getVisibility());
            // An empty body ends the attempt as a failure: the button must read 重试 and be enabled
            // again before the next click.
            waitFor(() -> update.getText().toString().equals("重试") && update.isEnabled());

            // 64 KiB sent 8 KiB every 50 ms takes about 8 × 50 = 400 ms, long enough for at least
            // one 下载中(n%) label to appear before the download completes.
            server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[64 * 1024])).throttleBody(8 * 1024, 50, TimeUnit.MILLISECONDS));
            update.performClick();
            waitFor(() -> update.getText().toString().matches("下载中\\(\\d+%\\)"));
            waitFor(() -> update.getText().toString().equals("立即安装"));
            // The file is saved in the app's files directory under the URL's last segment, and its
            // length must equal the 65536 bytes that were sent.
            File apk = new File(activity.getFilesDir(), "tvgo.apk");
            assertEquals(64 * 1024, apk.length());
            // After the download, the activity itself starts the installer: ACTION_VIEW with the
            // APK MIME type, pointing at the saved file.
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(apk.getPath(), install.getData().getPath());
        } finally {
            // Shutting down in finally frees the server even when an assert above fails.
            server.shutdown();
        }

        UpdateActivity forced = open(1);
        // forceUpdate 1 hides cancel from the start, unlike open(0).
        assertEquals(View.GONE, forced.findViewById(R.id.activity_update_textview_cancle).getVisibility());
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The test never finished the earlier activity, so its isFinishing here shows that the
        // back press reached beyond the forced screen.
        assertTrue(forced.isFinishing() && activity.isFinishing()); // every open screen closes
    }
}
