/*
 * Checks that MyRecyclerView splits a drag by its direction, even though every row claims all
 * touches and forbids interception. A vertical drag must still scroll the list, and the row sees
 * only down and then cancel. A horizontal drag must go entirely to the row and leave the scroll
 * offset unchanged. drag() builds the gestures, and childEvents records what the row received.
 */
package com.dranelor.tvgo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyRecyclerViewTest {
    /**
     * The actions that the row's touch listener received during the latest drag; drag() clears it
     * first.
     */
    private final List<Integer> childEvents = new ArrayList<>();

    /**
     * Takes x,y pairs: the first is DOWN, the last is UP and the rest are MOVE, so 5 pairs give
     * DOWN, MOVE, MOVE, MOVE, UP. The event time is just the array index, which keeps the times
     * increasing.
     */
    private void drag(RecyclerView list, int... xy) {
        childEvents.clear();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(0, i, action, xy[i], xy[i + 1], 0));
        }
    }

    @Test
    public void verticalDragScrollsTheListAndHorizontalGoesToTheRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyRecyclerView list = new MyRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // 行像播放器一样要下整个手势（不许父视图拦截）
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(activity);
                // 20 rows of 200 px make 4000 px of content, far taller than the screen, so the
                // list can scroll.
                row.setLayoutParams(new RecyclerView.LayoutParams(-1, 200));
                row.setOnTouchListener((v, e) -> {
                    // Asking the parent not to intercept on every event would keep a plain
                    // RecyclerView from ever taking over the drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                    childEvents.add(e.getAction());
                    return true;
                });
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        activity.setContentView(list);
        // Idling lays out the list before the first drag.
        shadowOf(Looper.getMainLooper()).idle();

        // x stays at 100 while y moves from 300 to 100, a 200 px upward drag; the repeated last
        // point is the UP.
        drag(list, 100, 300, 100, 250, 100, 150, 100, 100, 100, 100);
        // 判为竖向后行只再收到一次取消，不会一直按着
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL), childEvents);
        int scrolled = list.computeVerticalScrollOffset();
        // Most of the 200 px drag must have turned into scrolling.
        assertTrue(scrolled > 150);

        // y stays at 300 while x moves from 100 to 250. The row must receive all four events and
        // the list must not scroll.
        drag(list, 100, 300, 150, 300, 250, 300, 250, 300);
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP),
                childEvents.subList(childEvents.size() - 4, childEvents.size()));
        assertEquals(scrolled, list.computeVerticalScrollOffset());
    }
}
