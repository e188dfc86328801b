/*
 * Shows watch-history entries in a RecyclerView as rows of name and formatted watch time. Each
 * holder binds its text views once when created; onBindViewHolder resets and then refills them per
 * position. A click saves the entry's channelId under LAST_CHANNEL_ID in shared preferences and
 * opens ActMain.
 */
package com.dranelor.tvgo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.act.ActMain;
import com.dranelor.tvgo.bean.History;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.ui.adapter.BaseRecyclerViewAdapter;
import com.bramezo.util.Utility;

public class AdapterHistoryList extends BaseRecyclerViewAdapter<History, AdapterHistoryList.VHItem> {

    public AdapterHistoryList(Activity context) {
        super(context);
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHItem(mInflater.inflate(R.layout.item_history_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final VHItem holder, int position) {
        // Holders are recycled, so the previous row's text and listener are cleared first; a null
        // item then leaves a blank row that ignores clicks.
        holder.nameText.setText("");
        holder.timeText.setText("");
        holder.itemView.setOnClickListener(null);
        final History history = getItem(position);
        if (history != null) {
            Utility.setText(holder.nameText, history.name);
            // The time is passed as the format argument of the watch_time string resource.
            Utility.setText(holder.timeText, mContext.getString(R.string.watch_time, history.time));
            holder.itemView.setOnClickListener(v -> {
                // Clicks that Utility.isDoubleClick flags are dropped before anything is saved.
                if (Utility.isDoubleClick(v)) {
                    return;
                }
                SharedPreferenceUtil.getInstance().setInt("LAST_CHANNEL_ID", history.channelId);
                mContext.startActivity(new Intent(mContext, ActMain.class));
            });
        }

    }

    public static class VHItem extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView timeText;

        public VHItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
