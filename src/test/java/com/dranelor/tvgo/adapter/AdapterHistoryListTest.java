package com.dranelor.tvgo.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.act.ActMain;
import com.dranelor.tvgo.bean.History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdapterHistoryListTest {

    @Test
    public void rowShowsNameAndTimeAndClickOpensItsChannel() {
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
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("CCTV-1", ((TextView) row.itemView.findViewById(R.id.name_text)).getText().toString());
        assertEquals("观看时间：2019-08-01 20:00", ((TextView) row.itemView.findViewById(R.id.time_text)).getText().toString());

        row.itemView.performClick();
        assertEquals(12, SharedPreferenceUtil.getInstance().getInt("LAST_CHANNEL_ID", 0));
        assertEquals(ActMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // 紧接着的第二次点击是双击：不再打开
        row.itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
