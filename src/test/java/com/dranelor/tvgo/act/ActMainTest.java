/*
 * Robolectric tests for the main player screen. A dispatcher records every request and answers
 * each path from the answers map, wrapped in the app's status envelope. The CATS fixture gives
 * category A, with one channel that has three weighted lives and two ads, and category B with
 * channels 21 and 22. ShadowMediaPlayer supplies media info for each stream, and the create
 * listener keeps the newest player so that playing can read its source. The tests drive the screen
 * with key events and looper time, then check the URL being played, focus, menus, watch and pay
 * logs, and the pay dialog.
 */
package com.dranelor.tvgo.act;

import static com.dranelor.tvgo.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.dranelor.tvgo.Hosts;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.app.SessionContext;
import com.dranelor.tvgo.bean.UserInfo;
import com.dranelor.tvgo.billing.BillingManager;
import com.dranelor.tvgo.billing.BillingUpdatesListener;
import com.dranelor.tvgo.widget.EmptyControlVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {
    // A: 1 (three lives, ads); B: 21, 22 (tv189)
    private static final String A1 = "http://live.example/a1/", B1 = "http://live.example/b1", B2 = "http://tv189.example/b2?k=1";
    /**
     * Single quotes keep the JSON readable and are turned into double quotes at the end. The
     * weights 1, 9 and 5 are listed out of order, so the order of playback has to come from
     * sorting by weight.
     */
    private static final String CATS = ("[{'id':1,'name':'A','channelDtos':[{'id':11,'no':1,'name':'A1','ads':[{'id':1,'name':'AD'},{'id':2,'name':'AD2'}],"
            + "'lives':[{'id':111,'url':'" + A1 + "low','weight':1},{'id':112,'url':'" + A1 + "high','weight':9},{'id':113,'url':'" + A1 + "mid','weight':5}]}]},"
            + "{'id':2,'name':'B','channelDtos':[{'id':21,'no':21,'name':'B1','lives':[{'id':211,'url':'" + B1 + "'}]},"
            + "{'id':22,'no':22,'name':'B2','lives':[{'id':221,'url':'" + B2 + "'}]}]}]").replace('\'', '"');

    private MockWebServer server;
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    // path -> envelope data; a leading "!" answers status 1 once
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    // stream url -> media info (preparation delay -1: stays loading)
    private final Map<DataSource, MediaInfo> media = new HashMap<>();
    private ShadowMediaPlayer player;
    private ActivityController<ActMain> controller;
    private ActMain act;

    @Before
    public void setUp() throws Exception {
        server = Hosts.server();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                requests.add(r);
                // Paths with no entry get null data, so every request succeeds with an empty
                // answer.
                String path = r.getRequestUrl().encodedPath(), data = answers.getOrDefault(path, "null");
                // Example: "!null" answers status 1 once and stores "null", so the next request to
                // that path succeeds.
                boolean fail = data.startsWith("!");
                if (fail)
                    answers.put(path, data.substring(1));
                return new MockResponse().setBody("{\"status\":" + (fail ? 1 : 0) + ",\"message\":\"\",\"data\":" + (fail ? "null" : data) + "}");
            }
        });
        answers.put("/channel/listAll", CATS);
        answers.put("/log/watch", "{\"logId\":7}");
        UserInfo user = new UserInfo();
        user.uuid = "u1";
        SessionContext.setUserInfo(user);
        // Streams with no entry get a one-hour duration and a 100 ms preparation time, so they
        // never end during a test.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> media.getOrDefault(ds, new MediaInfo(3_600_000, 100)));
        // Each new player replaces the last, so player always refers to the newest one.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void start() {
        controller = Robolectric.buildActivity(ActMain.class).setup();
        act = controller.get();
        // Waits until the channel list has arrived and a source has been set, then lets 200 ms
        // pass for preparation.
        waitFor(() -> {
            idle(50);
            return player != null && player.getSourceUri() != null;
        });
        idle(200);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Each code is sent as a key-down and then a key-up, and 200 ms then pass so the screen can
     * react.
     */
    private void key(int... codes) {
        for (int code : codes)
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
                act.dispatchKeyEvent(new KeyEvent(action, code));
        idle(200);
    }

    private String playing() {
        return player.getSourceUri().toString();
    }

    private View view(int id) {
        return act.findViewById(id);
    }

    private RecyclerView list(int id) {
        return act.findViewById(id);
    }

    private List<RecordedRequest> sent(String path) {
        return requests.stream().filter(r -> r.getRequestUrl().encodedPath().equals(path)).collect(Collectors.toList());
    }

    // waits for the request and lets its answer reach the main looper
    private RecordedRequest waitSent(String path, int count) throws Exception {
        // The 200 ms sleep is real time, for the network thread to post its reply. idle(0) then
        // runs only the tasks due now, without moving the clock.
        waitFor(() -> sent(path).size() >= count);
        Thread.sleep(200);
        idle(0);
        return sent(path).get(count - 1);
    }

    private static JSONObject body(RecordedRequest r) throws Exception {
        // The body is cloned so that reading it does not empty the recorded request, which lets
        // the same request be read more than once.
        return JSON.parseObject(Okio.buffer(Okio.source(new GZIPInputStream(r.getBody().clone().inputStream()))).readUtf8());
    }

    @Test
    public void lastChannelIsRestoredClickPlaysItTv189GetsTimeAndAgentAndPauseSaves() throws Exception {
        // A saved channel number of 21 makes start play B1 instead of the first channel.
        SharedPreferenceUtil.getInstance().setInt("LAST_CHANNEL_NO", 21);
        start();
        assertEquals(B1, playing());
        assertFalse(view(R.id.tv_source_tips).isShown()); // one live: no tip
        RecyclerView channels = list(R.id.recycler_sub_category);
        assertEquals(2, channels.getAdapter().getItemCount());
        channels.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(200);
        // URLs on B2's host get a fourteen-digit time parameter appended after their existing
        // query.
        assertTrue(playing(), playing().matches(Pattern.quote(B2) + "&time=\\d{14}"));
        assertTrue(((EmptyControlVideo) view(R.id.video_view)).getMapHeadData().get("User-Agent").startsWith("Mozilla/5.0"));
        // Pausing saves the number of the channel now playing, which is 22 after the click.
        controller.pause();
        assertEquals(22, SharedPreferenceUtil.getInstance().getInt("LAST_CHANNEL_NO", -1));
    }

    @Test
    public void menuShowsHidesMovesAcrossListsAndBackTwiceExits() {
        start();
        View menu = view(R.id.menu_lay);
        RecyclerView categories = list(R.id.recycler_category), channels = list(R.id.recycler_sub_category);
        assertTrue(menu.isShown());
        // The menu shown at start hides by itself after ten seconds with no input.
        idle(10_000);
        assertFalse(menu.isShown());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(menu.isShown() && categories.hasFocus());
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(channels.hasFocus());
        // Right on the last channel of a category moves to the first channel of the next category.
        // The focused row's tag of 0 marks B's first channel.
        key(KeyEvent.KEYCODE_DPAD_RIGHT); // past A's last channel: B's first
        assertEquals(2, channels.getAdapter().getItemCount());
        assertEquals(0, channels.findFocus().getTag());
        key(KeyEvent.KEYCODE_DPAD_LEFT); // before B's first: A's last
        assertEquals(1, channels.getAdapter().getItemCount());
        assertTrue(channels.hasFocus());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(categories.hasFocus());
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(menu.isShown());
        // The first back with the menu closed only shows a toast; the second back finishes the
        // screen.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(act.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(act.isFinishing());
    }

    @Test
    public void tapClicksAFocusedRowOnceAnEmptyListIsNotPolledAndARebindKeepsTheChosenCategory() {
        // Inserts an empty category C between A and B.
        answers.put("/channel/listAll", CATS.replace("{\"id\":2,", "{\"id\":3,\"name\":\"C\",\"channelDtos\":[]},{\"id\":2,"));
        start();
        RecyclerView categories = list(R.id.recycler_category), channels = list(R.id.recycler_sub_category);
        key(KeyEvent.KEYCODE_DPAD_UP);
        View row = channels.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(row.isFocused());
        int[] changed = {0};
        channels.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                changed[0]++;
            }
        });
        // A down and an up 50 ms apart on a row that already has focus, which must count as a
        // single click.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(200);
        assertEquals(1, changed[0]); // one click: the playing row redrawn once
        key(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, channels.getAdapter().getItemCount()); // past A's last: C, empty
        // An empty list leaves no message 0 waiting on the adapter's handler.
        assertFalse(ReflectionHelpers.<Handler>getField(channels.getAdapter(), "handler").hasMessages(0));
        // Binding A's row again must not reselect A, because C is still the chosen category.
        categories.getAdapter().notifyItemChanged(0); // A's holder bound again, as after a scroll
        idle(200);
        assertEquals(0, channels.getAdapter().getItemCount());
        assertFalse(categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_category_title).isSelected());
    }

    @Test
    public void upDownPlayNextAndPreviousAcrossCategoriesUpToTheEnds() {
        start();
        // Back closes the start menu. Up then plays the next channel, moving from A's only channel
        // into B.
        key(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(B1, playing());
        assertFalse(view(R.id.tv_source_tips).isShown()); // one live after three: tip hidden
        // Two ups from B1 end on B2 and stay there, so the end of the list does not wrap around.
        key(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(playing().startsWith(B2));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(B1, playing());
        // Two downs from B1 stop at A's only channel, which plays its highest-weight live.
        key(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(A1 + "high", playing());
    }

    @Test
    public void numberKeysJumpToTheChannelNumberAfterTwoSeconds() {
        start();
        TextView no = (TextView) view(R.id.channel_no);
        // The digits build a number that is shown at once, but the jump waits two seconds. 9
        // matches no channel and leaves playback as it is.
        key(KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_NUMPAD_1);
        assertEquals("21", no.getText().toString());
        assertEquals(A1 + "high", playing());
        idle(2000);
        assertEquals(B1, playing());
        key(KeyEvent.KEYCODE_9);
        idle(2000);
        assertEquals(B1, playing());
        // The number label is gone 3.5 seconds after the last digit.
        idle(1500);
        assertFalse(no.isShown());
    }

    @Test
    public void leftRightSwitchLivesInWeightOrderWrappingAroundWithTipAndAds() {
        start();
        // Lives play in order of weight, highest first: high 9, mid 5, low 1.
        assertEquals(A1 + "high", playing());
        assertTrue(view(R.id.tv_source_tips).isShown());
        ViewGroup ads = (ViewGroup) view(R.id.ads_layout);
        assertTrue(ads.isShown());
        assertEquals("AD", ((TextView) ads.getChildAt(0)).getText().toString());
        assertEquals("AD2", ((TextView) ads.getChildAt(1)).getText().toString());
        Rect first = new Rect(), second = new Rect();
        ads.getChildAt(0).getHitRect(first);
        ads.getChildAt(1).getHitRect(second);
        assertFalse(Rect.intersects(first, second)); // two labels, neither covers the other nor the picture
        assertTrue(first.width() < ads.getWidth() / 4 && first.height() < ads.getHeight() / 4);
        // Right steps to the next lower weight and wraps from low back to high; left from high
        // wraps to low.
        key(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(A1 + "mid", playing());
        key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(A1 + "high", playing());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(A1 + "low", playing());
    }

    @Test
    public void livesFallBackOnErrorCompletionAndTenSecondsOfLoading() {
        MediaInfo high = new MediaInfo(3_600_000, 100);
        // high fails 500 ms in, mid completes after its 1000 ms duration, and low never finishes
        // preparing. This meets each cause of fallback in turn.
        high.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        media.put(DataSource.toDataSource(A1 + "high"), high);
        media.put(DataSource.toDataSource(A1 + "mid"), new MediaInfo(1000, 100));
        media.put(DataSource.toDataSource(A1 + "low"), new MediaInfo(3_600_000, -1));
        start();
        assertEquals(A1 + "high", playing());
        idle(500);
        assertEquals(A1 + "mid", playing());
        idle(1100);
        assertEquals(A1 + "low", playing());
        assertTrue(view(R.id.loading_view).isShown());
        assertTrue(((TextView) view(R.id.tv_net_speed)).getText().toString().matches("\\d+ KB/s"));
        // low has been loading for 9 of the 10 seconds, so it is still playing. One more second
        // makes it fall back and wrap around to high.
        idle(9000);
        assertEquals(A1 + "low", playing());
        idle(1000);
        assertEquals(A1 + "high", playing());
    }

    @Test
    public void watchLogsAfterTenSecondsEveryFiveMinutesAndOnChannelChange() throws Exception {
        start();
        // The first watch log goes out ten seconds after playback starts, with logId -1 and
        // changed 0.
        idle(10_000);
        assertEquals(JSON.parseObject("{'changed':0,'channelId':11,'liveId':112,'logId':-1,'successful':1,'uuid':'u1'}"),
                body(waitSent("/log/watch", 1)));
        idle(300_000);
        // Five minutes later the log repeats with the logId 7 returned by the previous reply.
        assertEquals(7, body(waitSent("/log/watch", 2)).getIntValue("logId"));
        // Changing channel sends a log for the channel left, still with logId 7. Ten seconds later
        // a new log starts for channel 21 with logId -1.
        key(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_UP);
        JSONObject change = body(waitSent("/log/watch", 3));
        assertEquals(11, change.getIntValue("channelId"));
        assertEquals(7, change.getIntValue("logId"));
        idle(10_000);
        JSONObject next = body(waitSent("/log/watch", 4));
        assertEquals(21, next.getIntValue("channelId"));
        assertEquals(-1, next.getIntValue("logId"));
    }

    @Test
    public void failedListAndOrderSaveAreRetriedAfterFiveSeconds() throws Exception {
        // The first list request and the first order save each fail once.
        answers.put("/channel/listAll", "!" + CATS);
        answers.put("/order/save", "!null");
        SharedPreferenceUtil.getInstance().setString("CHANNEL_NAME", "555555");
        // A purchase left in preferences is sent to the save endpoint at start, with no order
        // check first.
        SharedPreferenceUtil.getInstance().setString("PAY_PURCHASE", "{\"orderId\":\"o1\"}");
        start();
        assertEquals(2, sent("/channel/listAll").size());
        assertEquals("o1", waitSent("/order/save", 1).getRequestUrl().queryParameter("orderId"));
        assertTrue(sent("/order/check").isEmpty());
        // The purchase is kept after the failed save and cleared once the retry five seconds later
        // succeeds.
        assertEquals("{\"orderId\":\"o1\"}", SharedPreferenceUtil.getInstance().getString("PAY_PURCHASE"));
        idle(5000);
        assertEquals("o1", waitSent("/order/save", 2).getRequestUrl().queryParameter("orderId"));
        assertEquals("", SharedPreferenceUtil.getInstance().getString("PAY_PURCHASE"));
    }

    // 555555 after its free time; ordered: /order/check answers status 1
    private AlertDialog payDialog(boolean ordered) throws Exception {
        // With a free time of 20,000 ms, the idle(20_000) below lets that time run out so the
        // dialog can appear.
        SharedPreferenceUtil.getInstance().setString("CHANNEL_NAME", "555555");
        SharedPreferenceUtil.getInstance().setLong("FREE_TIME", 20_000);
        answers.put("/order/check", "{\"status\":" + (ordered ? 1 : 0) + "}");
        // The product with an empty code is left out, so the dialog lists only m and y.
        answers.put("/order/listProduct", "[{\"code\":\"m\",\"name\":\"M\",\"price\":1.5},{\"code\":\"\"},{\"code\":\"y\",\"name\":\"Y\"}]");
        // Billing is set up with an empty listener on a bare activity, so purchases can go through
        // the test client.
        BillingManager.init(Robolectric.buildActivity(Activity.class).get(), new BillingUpdatesListener() {
            public void onBillingError(String errMsg) {
            }

            public void onServiceConnectionSuccess() {
            }
        });
        start();
        // The order check carries the session's uuid. The product list is fetched only when the
        // user has no order.
        assertEquals("u1", waitSent("/order/check", 1).getRequestUrl().queryParameter("uuid"));
        if (!ordered)
            waitSent("/order/listProduct", 1);
        idle(20_000);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Waits for the given number of pay logs, then returns every status sent so far, in order.
     */
    private List<Integer> payLogs(int count) throws Exception {
        waitSent("/log/pay", count);
        List<Integer> statuses = new ArrayList<>();
        for (RecordedRequest r : sent("/log/pay"))
            statuses.add(body(r).getIntValue("status"));
        return statuses;
    }

    @Test
    public void orderedUserGetsNoPayDialogAndIsCheckedAgainADayLater() throws Exception {
        assertNull(payDialog(true));
        assertTrue(sent("/order/listProduct").isEmpty());
        controller.pause().stop(); // in the background: fewer player ticks through the day
        idle(24 * 3600_000L);
        waitSent("/order/check", 2);
    }

    @Test
    public void payDialogListsProductsAndPurchaseSavesTheOrder() throws Exception {
        AlertDialog dialog = payDialog(false);
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList("m", "y"), Arrays.asList(shadowOf(dialog).getItems()));
        // Showing the dialog sends a pay log with status 2.
        assertEquals(Arrays.asList(2), payLogs(1));
        // The next purchase flow returns this purchase: product m, order o1, token t1.
        BillingClient.setTestPurchase(new Purchase("{\"productId\":\"m\",\"orderId\":\"o1\",\"purchaseToken\":\"t1\"}", ""));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        // A completed purchase adds a pay log with status 3.
        assertEquals(Arrays.asList(2, 3), payLogs(2));
        HttpUrl save = waitSent("/order/save", 1).getRequestUrl();
        // The saved order carries the user, the order, the product, the token and the product's
        // price of 1.5 as money.
        assertEquals("u1 o1 m t1 1.5", String.join(" ", save.queryParameter("uuid"), save.queryParameter("orderId"),
                save.queryParameter("productId"), save.queryParameter("purchaseToken"), save.queryParameter("money")));
        assertEquals("", SharedPreferenceUtil.getInstance().getString("PAY_PURCHASE"));
    }

    @Test
    public void payDialogCancelSendsPayLogOneAndExits() throws Exception {
        AlertDialog dialog = payDialog(false);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(act.isFinishing());
        assertTrue(payLogs(2).contains(1));
    }
}
