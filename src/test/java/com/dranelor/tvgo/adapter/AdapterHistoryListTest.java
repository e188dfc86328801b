/*
 * Robolectric test of one AdapterHistoryList row inside a plain Activity. It checks the name label
 * and the time label with its prefix, that a click starts ActMain, and that a second click right
 * after does not. It then runs ActMain with the started intent against a mock channel list.
 * ActMain must play the clicked channel's stream rather than the last-watched one, and must store
 * nothing under LAST_CHANNEL_ID.
 */
package com.dranelor.tvgo.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.dranelor.tvgo.Hosts;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.act.ActMain;
import com.dranelor.tvgo.bean.History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AdapterHistoryListTest {

    @Test
    public void rowShowsNameAndTimeAndClickOpensItsChannel() throws Exception {
        // A bare Activity hosts the list, so only the adapter's own behaviour is under test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        AdapterHistoryList adapter = new AdapterHistoryList(activity);
        list.setAdapter(adapter);
        History history = new History();
        history.channelId = 12;
        history.name = "CCTV-1";
        history.time = "2019-08-01 20:00";
        adapter.setList(Arrays.asList(history));
        // Idling the main looper lets the RecyclerView lay out and bind after setList; without it,
        // findViewHolderForAdapterPosition(0) would return null.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("CCTV-1", ((TextView) row.itemView.findViewById(R.id.name_text)).getText().toString());
        // The time label is 观看时间： followed by history.time, unchanged.
        assertEquals("观看时间：2019-08-01 20:00", ((TextView) row.itemView.findViewById(R.id.time_text)).getText().toString());

        SharedPreferenceUtil.getInstance().setInt("LAST_CHANNEL_NO", 1); // the last-watched channel: id 11
        row.itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActMain.class.getName(), started.getComponent().getClassName());
        // 紧接着的第二次点击是双击：不再打开
        row.itemView.performClick();
        // A null next intent means the second click started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // ActMain plays the clicked channel (id 12), not the last-watched one; later starts restore that again
        MockWebServer server = Hosts.server();
        // Single quotes are replaced with double quotes to make valid JSON. There is one category
        // with channel 11 (no 1) and channel 12 (no 2), so LAST_CHANNEL_NO 1 points at 11, and
        // hearing 12's URL shows that the intent's channel won.
        server.enqueue(new MockResponse().setBody(("{'status':0,'message':'','data':[{'id':1,'name':'A','channelDtos':["
                + "{'id':11,'no':1,'name':'A1','lives':[{'id':111,'url':'http://live.example/11'}]},"
                + "{'id':12,'no':2,'name':'A2','lives':[{'id':121,'url':'http://live.example/12'}]}]}]}").replace('\'', '"')));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source gets a one-hour duration and is ready 100 ms after prepare, so
        // ActMain's player can start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_600_000, 100));
        // Records each player shadow as it is created, so the test can see the player that ActMain
        // opens.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        Robolectric.buildActivity(ActMain.class, started).setup();
        // ActMain loads the list and sets the source asynchronously, so the test polls until a
        // player with a source exists.
        Hosts.waitFor(() -> !players.isEmpty() && players.get(0).getSourceUri() != null);
        assertEquals("http://live.example/12", players.get(0).getSourceUri().toString());
        // -1 is the default passed in, so this shows that nothing was written under
        // LAST_CHANNEL_ID.
        assertEquals(-1, SharedPreferenceUtil.getInstance().getInt("LAST_CHANNEL_ID", -1));
        server.shutdown();
    }
}
