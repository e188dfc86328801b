/*
 * Shows channels in a RecyclerView, marks the one equal to currentPlay with an animated icon in
 * place of its number, and reports clicks with the row's position. Clicks come from key presses or
 * from touch through onFocusViewTouchListener. setSelected scrolls a position into view and can
 * hand it to the handler, which keeps retrying until the row is laid out and then focuses it.
 */
package com.dranelor.tvgo.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.bean.Channel;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.ui.adapter.BaseRecyclerViewAdapter;
import com.bramezo.util.Utility;
import com.dranelor.tvgo.utils.ViewReset;

public class AdapterChannelList extends BaseRecyclerViewAdapter<Channel, AdapterChannelList.VHItem> {

    /**
     * Rows are compared to this with equals when bound; changing it here does not redraw rows
     * already on screen.
     */
    private Channel currentPlay;

    public AdapterChannelList(Activity context) {
        super(context);
    }

    public void setCurrentPlay(Channel currentPlay) {
        this.currentPlay = currentPlay;
        if (this.currentPlay != null) {
            LogUtil.d(TAG, currentPlay.name);
        }
    }

    public Channel getCurrentPlay() {
        return currentPlay;
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHItem(mInflater.inflate(R.layout.item_channle_list, parent, false));
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        // Every bind first resets the recycled holder to the not-playing look, stops its animation
        // and drops its click listener.
        holder.ivCurrPlay.setVisibility(View.INVISIBLE);
        holder.tv_Number.setVisibility(View.VISIBLE);
        holder.tv_Number.setText("");
        holder.title.setText("");
        // The tag carries the position to the click listener below, which casts it back to int.
        holder.focusView.setTag(position);
        holder.focusView.setOnClickListener(null);
        holder.focusView.setOnTouchListener(onFocusViewTouchListener);
        ((AnimationDrawable) holder.ivCurrPlay.getBackground()).stop();
        Channel item = getItem(position);
        if (item != null) {
            Utility.setText(holder.tv_Number, String.valueOf(item.no));
            Utility.setText(holder.title, item.name);
            if (item.equals(currentPlay)) {
                holder.ivCurrPlay.setVisibility(View.VISIBLE);
                holder.tv_Number.setVisibility(View.INVISIBLE);
                // The animation starts 100 ms after binding instead of right away. The posted
                // Runnable holds this holder, so a recycled holder can still be started.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((AnimationDrawable) holder.ivCurrPlay.getBackground()).start();
                    }
                }, 100);
            }
            holder.focusView.setOnClickListener(v -> {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(v, (int) v.getTag());
                }
            });
        }
    }

    /**
     * Touch taps become clicks on ACTION_UP. Returning false lets normal touch handling continue; it
     * clicks a focused view itself and only gives focus to an unfocused one, so that one is clicked
     * here.
     */
    private View.OnTouchListener onFocusViewTouchListener = (v, e) -> {
        if (e.getAction() == MotionEvent.ACTION_UP && v.isFocusableInTouchMode() && !v.isFocused()) {
            v.performClick();
        }
        return false;
    };

    /**
     * Integer.MAX_VALUE stands for the last item: with 20 items it becomes 19. The list scrolls
     * only when the position lies outside the visible range.
     */
    public void setSelected(int position, boolean requerFoucs) {
        if (position == Integer.MAX_VALUE)
            position = getItemCount() - 1;
        if (position < getFirstVisiblePosition() || position > getLastVisiblePosition()) {
            mRecyclerView.scrollToPosition(position);
        }
        if (requerFoucs) {
            // The position travels as the message's what value to the handler.
            handler.sendEmptyMessage(position);
        }
    }

    public void setFocus(int pos) {
        // Unlike the handler path, this makes one try and does nothing if the row is not laid out.
        View view = getItemView(pos);
        if (view != null)
            view.findViewById(R.id.focus_view).requestFocus();
    }

    public View getItemView(int position) {
        return mRecyclerView.getLayoutManager().findViewByPosition(position);
    }

    // Retries until the item view has been laid out, then focuses it; a position outside the list
    // is never laid out, so it is not retried
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            View view = getItemView(msg.what);
            if (view == null) {
                // For example, with 20 items a request for 25 is dropped at once, while 10 is
                // retried every 100 ms until its row appears.
                if (msg.what >= 0 && msg.what < getItemCount())
                    sendEmptyMessageDelayed(msg.what, 100);
            } else {
                view.findViewById(R.id.focus_view).requestFocus();
            }
        }
    };

    public static class VHItem extends RecyclerView.ViewHolder {
        ImageView ivCurrPlay;
        TextView tv_Number;
        TextView title;
        FrameLayout focusView;

        public VHItem(View view) {
            super(view);
            ButterKnife.bind(this, view);
            ViewReset.setViewsSize(view);
        }
    }
}
