/*
 * Fills a RecyclerView with one looping ControlVideo player per layout item. Each player is set up
 * with the item's url, name and id when its row is bound.
 */
package com.dranelor.tvgo.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.bean.LayoutItem;
import com.dranelor.tvgo.widget.ControlVideo;
import com.bramezo.ui.adapter.BaseRecyclerViewAdapter;

public class AdapterVideoList extends BaseRecyclerViewAdapter<LayoutItem, AdapterVideoList.VHItem> {


    public AdapterVideoList(Activity context) {
        super(context);
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHItem(mInflater.inflate(R.layout.item_video_list, parent, false));
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        // A recycled holder may still carry the previous row's player state, so it is released
        // before being given the new position.
        holder.videoView.release();
        holder.videoView.setPlayPosition(position);
        // The tag is the position as text; for example, position 3 gives "3".
        holder.videoView.setPlayTag(position + "");
        holder.videoView.setLooping(true);
        final LayoutItem layoutItem = getItem(position);
        // A null item leaves the player released and not set up.
        if (layoutItem != null) {
            holder.videoView.setUp(layoutItem.url, layoutItem.name, layoutItem.id);
        }
    }

    public static class VHItem extends RecyclerView.ViewHolder {
        public ControlVideo videoView;

        public VHItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
