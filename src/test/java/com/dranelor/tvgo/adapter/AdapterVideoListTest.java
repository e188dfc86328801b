/*
 * Robolectric test of one ControlVideo row in AdapterVideoList, driven on the paused main looper
 * so that time moves only through idle(). It covers the loading animation and net-speed label,
 * that rebinding releases the old playback, the delayed seek after forward/rewind keys, and
 * pause/resume behaviour. Watch time is posted as gzip JSON to the mock server, and log() reads it
 * back in arrival order. Because the clock is simulated, every duration below is exact.
 */
package com.dranelor.tvgo.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranelor.tvgo.Hosts;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.bean.LayoutItem;
import com.dranelor.tvgo.widget.ControlVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

// ControlVideo 按 System.currentTimeMillis 计观看时长：让它跟着宿主的时钟走
@Config(instrumentedPackages = "com.dranelor.tvgo.widget")
@RunWith(RobolectricTestRunner.class)
public class AdapterVideoListTest {
    /**
     * In paused looper mode, the clock advances only when this looper is idled.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    /**
     * Runs every task due within ms and advances the clock by ms; all of the timing asserts rest
     * on this.
     */
    private void idle(long ms) {
        looper.idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void rowPlaysWithLoadingSeeksAndLogsWatchTimeOnRelease() throws Exception {
        MockWebServer server = Hosts.server();
        // Three success replies, one each for the content logs read at 282, 292 and 297.
        for (int i = 0; i < 3; i++)
            server.enqueue(new MockResponse().setBody("{\"status\":0,\"message\":\"\",\"data\":{}}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        AdapterVideoList adapter = new AdapterVideoList(activity);
        list.setAdapter(adapter);
        LayoutItem item = new LayoutItem();
        item.url = "http://tv189.example/live/cctv1.m3u8?k=1";
        item.name = "CCTV-1";
        item.id = 9;
        List<LayoutItem> items = Arrays.asList(item);
        // 设备只播带 time 参数（14 位时间）的 tv189 地址
        MediaInfo info = new MediaInfo(600_000, 500);
        // Only the item URL plus &time= and 14 digits gets media info: 10 minutes long, ready 500
        // ms after prepare. Any other source gets none, so the position checks below hold only if
        // ControlVideo appends that parameter.
        ShadowMediaPlayer.setMediaInfoProvider(source -> ReflectionHelpers.<String>getField(source, "dataSource")
                .matches(Pattern.quote(item.url) + "&time=\\d{14}") ? info : null);
        adapter.setList(items);
        looper.idle();
        // VHItem exposes its player as videoView, which the test drives directly.
        ControlVideo video = ((AdapterVideoList.VHItem) list.findViewHolderForAdapterPosition(0)).videoView;
        assertEquals("CCTV-1", ((TextView) video.findViewById(R.id.tv_player_title)).getText().toString());

        video.startPlayLogic();
        View loading = video.findViewById(R.id.loading);
        // The loading view and its running animation appear as soon as playback starts, before
        // preparation.
        assertTrue(loading.isShown() && ((AnimationDrawable) ((ImageView) video.findViewById(R.id.iv_player_loading)).getDrawable()).isRunning());
        looper.idle();
        assertTrue(((TextView) video.findViewById(R.id.tv_net_speed)).getText().toString().endsWith("KB/s"));
        // The 500 ms preparation delay has passed, so the loading view is gone.
        idle(500);
        assertFalse(loading.isShown());
        // 只看了 3 秒：重新绑定先释放旧的播放，不记日志
        idle(3000);
        adapter.setList(items);
        looper.idle();
        // The same ViewHolder is rebound, so the view is the same; a position of 0 shows that the
        // old playback was released rather than carried over.
        assertSame(video, ((AdapterVideoList.VHItem) list.findViewHolderForAdapterPosition(0)).videoView);
        assertEquals(0, video.getCurrentPositionWhenPlaying());

        video.startPlayLogic();
        // Preparation takes 500 ms, so playback is at 10 s when the keys are pressed.
        idle(10_500);
        // 快进两下、快退一下：最后一次按键 1.5 秒后才向前跳（跳多远由播放器定）
        video.startForward();
        idle(1000);
        video.startForward();
        video.startRewind();
        idle(1000);
        int before = video.getCurrentPositionWhenPlaying();
        // 10 s + 1 s + 1 s = 12 s of plain playback, which shows that no seek has happened yet,
        // since the last key was only 1 s ago.
        assertEquals(12_000, before, 100);
        idle(500);
        // At 1.5 s after the last key the seek happens, so the position jumps by more than the 0.5
        // s that passed.
        assertTrue(video.getCurrentPositionWhenPlaying() > before + 1000);

        // 页面暂停/恢复：在播的接着播；用户暂停的仍暂停，点开始才继续
        video.onVideoPause();
        video.onVideoResume();
        // The pause and resume did not stop playback; this 2 s counts toward the logged time.
        idle(2000);
        View start = video.findViewById(R.id.start);
        // Clicking start while playing pauses playback, and the pause/resume that follows must
        // leave it paused.
        start.performClick();
        video.onVideoPause();
        video.onVideoResume();
        int paused = video.getCurrentPositionWhenPlaying();
        idle(5000);
        assertEquals(paused, video.getCurrentPositionWhenPlaying());
        start.performClick();
        idle(3000);
        // A second click resumes from the frozen position, and 3 s later the position is 3 s
        // further on.
        assertEquals(paused + 3000, video.getCurrentPositionWhenPlaying(), 100);

        // 播了 12 + 2 + 3 秒，重新绑定时记到内容日志
        adapter.setList(items);
        looper.idle();
        JSONObject log = log(server);
        assertEquals(9, log.getIntValue("contentId"));
        assertEquals(17, log.getIntValue("duration"));
        // 播放中每秒一次进度
        assertEquals(17, log.getIntValue("playCount"), 1);

        // 不经释放换内容：旧内容播的 8.5 秒换地址时记在它名下；新内容 6.5 秒后出错，之后停着的时间不算
        video.startPlayLogic();
        idle(9_000);
        // Calling setUp with a new URL and id 10, without a release, makes ControlVideo post the
        // old content's log under id 9.
        video.setUp(item.url, "CCTV-2", 10);
        // uuid and playCount vary between runs, so they are removed and only contentId and
        // duration are compared.
        assertEquals(JSON.parseObject("{'contentId':9,'duration':8}"), log(server).fluentRemove("uuid").fluentRemove("playCount"));
        // The error fires at 6.5 s of playback of the new content.
        info.scheduleErrorAtOffset(6500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        video.startPlayLogic();
        // Although 12 s pass, only the 6.5 s before the error counts, so the release logs 6.
        idle(12_000);
        video.release();
        assertEquals(JSON.parseObject("{'contentId':10,'duration':6}"), log(server).fluentRemove("uuid").fluentRemove("playCount"));
        server.shutdown();
    }

    /**
     * MockWebServer's takeRequest returns null after 5 s without a request, so a missing log makes
     * this throw and fails the test. The body is gunzipped before it is parsed.
     */
    private static JSONObject log(MockWebServer server) throws Exception {
        return JSON.parseObject(new Buffer().readFrom(new GZIPInputStream(
                server.takeRequest(5, TimeUnit.SECONDS).getBody().inputStream())).readUtf8());
    }
}
