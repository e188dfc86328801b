/*
 * Shows recommended items in a RecyclerView as cover images and turns a click into navigation
 * chosen by item type. Type 1 treats content as a channel id, stores it under LAST_CHANNEL_ID and
 * opens ActMain. Type 2 treats content as a video url and opens ActVideo with name, url and id
 * extras. Any other type does nothing on click.
 */
package com.dranelor.tvgo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.act.ActMain;
import com.dranelor.tvgo.act.ActVideo;
import com.dranelor.tvgo.bean.RecommendItem;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.ui.adapter.BaseRecyclerViewAdapter;
import com.bramezo.util.Utility;

public class AdapterHotList extends BaseRecyclerViewAdapter<RecommendItem, AdapterHotList.VHItem> {

    public AdapterHotList(Activity context) {
        super(context);
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHItem(mInflater.inflate(R.layout.item_hot_list, parent, false));
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        // Recycled holders are reset to the epg_hot_bg placeholder with no listener, so a null
        // item shows the placeholder and ignores clicks.
        holder.imgView.setImageResource(R.mipmap.epg_hot_bg);
        holder.itemView.setOnClickListener(null);
        final RecommendItem recommend = getItem(position);
        if (recommend != null) {
            Utility.loadImage(mContext, holder.imgView, recommend.cover);
            holder.itemView.setOnClickListener(v -> {
                if (Utility.isDoubleClick(v)) {
                    return;
                }
                // type 1: live channel id in content; type 2: video url in content
                if (1 == recommend.type) {
                    try {
                        // Integer.valueOf throws on non-numeric content such as "12a" before
                        // setInt runs; the catch prints the error and ActMain is not started,
                        // leaving the stored id unchanged.
                        SharedPreferenceUtil.getInstance().setInt("LAST_CHANNEL_ID", Integer.valueOf(recommend.content));
                        mContext.startActivity(new Intent(mContext, ActMain.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (2 == recommend.type) {
                    // Extras are keyed name, url and id, and content is passed unparsed as the
                    // url.
                    Intent intent = new Intent(mContext, ActVideo.class);
                    intent.putExtra("name", recommend.name);
                    intent.putExtra("url", recommend.content);
                    intent.putExtra("id", recommend.id);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    public static class VHItem extends RecyclerView.ViewHolder {
        ImageView imgView;

        public VHItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
