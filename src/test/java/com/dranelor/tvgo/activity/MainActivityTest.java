/*
 * Runs MainActivity against a mock server whose dispatcher serves a category list, two channel
 * lists, and treats any other path as a play report. It records each report's body and answers
 * with a growing logId. Tests start the activity with window focus, then wait until the VideoView
 * has the expected path. MediaPlayer info and error callbacks are invoked directly, looper time is
 * advanced to fire timers, and remote key presses are sent. The three tests cover autoplay and HD
 * to SD fallback, report contents, the rate menu, channel wrapping, a late channel list being
 * ignored, and category row selection under scrolling.
 */
package com.dranelor.tvgo.activity;

import static com.dranelor.tvgo.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dranelor.tvgo.Hosts;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.cons.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MockWebServer server;
    /**
     * The dispatcher appends from server threads while the test reads, hence a thread-safe list.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final Map<String, Long> slow = new ConcurrentHashMap<>(); // path -> ms before the answer
    /**
     * Ids 3 up to this count are added as extra categories; the default of 2 adds none.
     */
    private int categoryCount = 2;

    @Before
    public void setUp() throws Exception {
        UserSession.getInstance().setUuid("u1"); // as LoadingActivity leaves it
        server = Hosts.server();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The path includes the query string, so each category's channel list is matched
                // separately.
                String path = request.getPath(), data;
                if (path.equals("/category/list")) {
                    data = "[{\"id\":1,\"name\":\"央视\"},{\"id\":2,\"name\":\"卫视\"}";
                    for (int id = 3; id <= categoryCount; id++)
                        data += ",{\"id\":" + id + ",\"name\":\"C" + id + "\"}";
                    data += "]";
                }
                else if (path.equals("/channel/list?categoryId=1"))
                    data = "[{\"id\":11,\"name\":\"CCTV1\",\"hdUrl\":\"http://live.tv189.example/11hd?a=1\",\"url\":\"http://tvg.example/11sd\"},"
                            + "{\"id\":12,\"name\":\"CCTV2\",\"url\":\"http://tvg.example/12sd\"}]";
                else if (path.equals("/channel/list?categoryId=2"))
                    data = "[{\"id\":21,\"name\":\"湖南\",\"hdUrl\":\"http://tvg.example/21hd\"}]";
                else {
                    reports.add(request.getBody().readUtf8());
                    // The id is 100 plus the number of reports so far, so the first report gets
                    // 101 and the second 102.
                    data = "{\"logId\":" + (100 + reports.size()) + "}";
                }
                return new MockResponse().setBody("{\"status\":0,\"message\":\"\",\"data\":" + data + "}")
                        .setHeadersDelay(slow.getOrDefault(path, 0L), TimeUnit.MILLISECONDS);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private MainActivity activity;
    private VideoView video;

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get(); // the shown window takes focus
        video = activity.findViewById(R.id.video_view);
    }

    private void waitPlaying(String regex) {
        // The path stays null until the activity sets one.
        waitFor(() -> shadowOf(video).getVideoPath() != null && shadowOf(video).getVideoPath().matches(regex));
    }

    private void info(int what) {
        ((MediaPlayer.OnInfoListener) ReflectionHelpers.getField(video, "mOnInfoListener")).onInfo(null, what, 0);
    }

    private void idle(long ms) {
        // Runs the main looper's tasks due within ms on Robolectric's clock, so timers fire
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private boolean key(int code) { // what the remote sends
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** Autoplay (HD, tv189 time), reports keeping the logId, HD/SD menu, back; reports and fallback follow the playing channel while browsing. */
    @Test
    public void playsReportsAndSwitchesRate() {
        start();
        // The HD url keeps its own query and gains a 14-digit time parameter.
        waitPlaying("http://live\\.tv189\\.example/11hd\\?a=1&time=\\d{14}");
        waitFor(() -> reports.size() == 1);
        // The first report is sent when play starts: not yet successful, not a change, and with no
        // logId yet.
        assertTrue(reports.get(0).contains("channelId=11&successful=0&changed=0&logId=-1"));
        // Rendering start hides the loading view.
        info(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());

        RecyclerView categories = activity.findViewById(R.id.recycler_category), channels = activity.findViewById(R.id.recycler_sub_category);
        categories.findViewHolderForAdapterPosition(1).itemView.requestFocus(); // browse 卫视
        waitFor(() -> channels.getAdapter().getItemCount() == 1);
        // Ten seconds pass: a success report is sent using the logId returned for the first, and
        // the channel menu hides.
        idle(10_000);
        waitFor(() -> reports.size() == 2);
        assertTrue(reports.get(1).contains("channelId=11&successful=1&changed=0&logId=101"));
        // An error on HD falls back to channel 11's SD url, even though another category is being
        // browsed.
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        waitPlaying("http://tvg\\.example/11sd");

        assertTrue(key(KeyEvent.KEYCODE_MENU)); // the channel menu hid itself after 10 s
        LinearLayout rates = activity.findViewById(R.id.rate_lay);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_lay).getVisibility());
        assertEquals("高清", ((TextView) rates.getChildAt(0).findViewById(R.id.tv_rate_name)).getText().toString());
        // The second row, SD, is selected because SD is playing.
        assertTrue(rates.getChildAt(1).isSelected());
        rates.getChildAt(0).performClick();
        waitPlaying("http://live\\.tv189\\.example/11hd\\?a=1&time=\\d{14}");

        assertTrue(key(KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, activity.findViewById(R.id.setting_lay).getVisibility());
        key(KeyEvent.KEYCODE_DPAD_UP);
        waitPlaying("http://tvg\\.example/12sd"); // the next of the playing category, not of the browsed one
        assertTrue(key(KeyEvent.KEYCODE_BACK)); // never a second press: it ends the process
        assertEquals("再按一次退出播放", ShadowToast.getTextOfLatestToast());
    }

    /** Buffering: loading animation and speed, HD to SD after 10 s; an error on SD, while another category is browsed, moves on in the playing one with changed=1; up/down wrap. */
    @Test
    public void fallsBackAndChangesChannels() {
        start();
        waitPlaying("http://live.*");
        assertTrue(key(KeyEvent.KEYCODE_BACK)); // hides the channel menu
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.menu_lay).getVisibility());
        // Buffering start shows the loading view with a running animation and a speed text;
        // idle(0) runs what was posted.
        info(MediaPlayer.MEDIA_INFO_BUFFERING_START);
        idle(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_view).getVisibility());
        assertTrue(((AnimationDrawable) ((ImageView) activity.findViewById(R.id.iv_player_loading)).getDrawable()).isRunning());
        assertTrue(((TextView) activity.findViewById(R.id.tv_net_speed)).getText().toString().endsWith("/s"));
        // At 9.9 s the HD stream is still kept; the next 100 ms reach 10 s and switch to SD.
        idle(9_900);
        assertTrue(shadowOf(video).getVideoPath().startsWith("http://live"));
        idle(100);
        waitPlaying("http://tvg\\.example/11sd");
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the menu open on another category while the stream fails
        RecyclerView categories = activity.findViewById(R.id.recycler_category), channels = activity.findViewById(R.id.recycler_sub_category);
        categories.findViewHolderForAdapterPosition(1).itemView.requestFocus();
        waitFor(() -> channels.getAdapter().getItemCount() == 1);
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        waitPlaying("http://tvg\\.example/12sd"); // the next of the playing category
        assertEquals(2, channels.getAdapter().getItemCount());
        // The failure is reported for channel 11 with changed=1.
        waitFor(() -> reports.stream().anyMatch(r -> r.contains("channelId=11&successful=0&changed=1")));
        assertTrue(key(KeyEvent.KEYCODE_BACK)); // hides the menu again

        // The channel order is 11, 12 in the first category and 21 in the second, so from 12, up
        // moves to 21.
        key(KeyEvent.KEYCODE_DPAD_UP);
        waitPlaying("http://tvg\\.example/21hd"); // next category
        key(KeyEvent.KEYCODE_DPAD_UP);
        waitPlaying("http://tvg\\.example/11sd"); // wraps to the first; SD stays chosen
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        waitPlaying("http://tvg\\.example/21hd"); // wraps to the last
    }

    /** The menu key before a channel plays; a late list of a category left at once; category rows scrolled away and back. */
    @Test
    public void keepsSettingsListsAndCategoryRowsRight() {
        // Forty categories make the list taller than the screen; the two channel lists answer 1 s
        // and 0.5 s late.
        categoryCount = 40;
        slow.put("/channel/list?categoryId=1", 1000L);
        slow.put("/channel/list?categoryId=2", 500L);
        start();
        RecyclerView categories = activity.findViewById(R.id.recycler_category), channels = activity.findViewById(R.id.recycler_sub_category);
        waitFor(() -> categories.getAdapter().getItemCount() == 40);
        assertTrue(key(KeyEvent.KEYCODE_BACK)); // hides the channel menu
        assertTrue(key(KeyEvent.KEYCODE_MENU)); // no channel yet: no rate to choose
        assertEquals(View.GONE, activity.findViewById(R.id.setting_lay).getVisibility());
        waitPlaying("http://live.*");
        // The next fetch of the first category's channels answers at once.
        slow.remove("/channel/list?categoryId=1");
        assertTrue(key(KeyEvent.KEYCODE_DPAD_CENTER)); // the channel menu again

        categories.findViewHolderForAdapterPosition(1).itemView.requestFocus(); // 卫视 answers late
        categories.findViewHolderForAdapterPosition(0).itemView.requestFocus(); // back to 央视 at once
        // After a full second, the late second-category answer (one channel) has arrived, yet the
        // list still shows the first category's two channels, so that late answer was dropped.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(2, channels.getAdapter().getItemCount());

        // Focus moves to the channel list, so a category row can show as selected only through
        // selection state, not focus.
        channels.findViewHolderForAdapterPosition(0).itemView.requestFocus();
        int row = categories.getChildAt(0).getHeight();
        // Steps -20 to -1 scroll down one row each and steps 0 to 19 scroll back up. At each step,
        // only the row at adapter position 0 may be selected, so recycled rows must not carry the
        // selection.
        for (int step = -20; step < 20; step++) { // 20 rows down, then back up
            categories.scrollBy(0, step < 0 ? row : -row);
            for (int i = 0; i < categories.getChildCount(); i++) {
                View child = categories.getChildAt(i);
                assertEquals(categories.getChildAdapterPosition(child) == 0, child.findViewById(R.id.item_category_title).isSelected());
            }
        }
        // Scrolling the category list must not take focus from the channel list.
        assertTrue(channels.hasFocus());
    }
}
