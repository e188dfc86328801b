/*
 * Shows channels as numbered focusable rows and marks the playing one, lastSelectPos, with a
 * looping animation in place of its number. Two paths draw that mark: bindChannelViewHolder
 * redraws a row from lastSelectPos when it is bound, and setItemSelect edits a row already on
 * screen. Clicking a row makes it the playing one, rebinds all rows, scrolls it to the top and
 * informs the click listener. focusPos holds a pending focus request that a row acts on when
 * bound. setFocusPos and setSelectPos either store a position for later binds or change laid-out
 * rows at once.
 */
package com.dranelor.tvgo.adatper;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.bean.Channel;
import com.dranelor.tvgo.interf.OnItemClickListener;
import com.dranelor.tvgo.interf.OnItemSelectListener;
import com.dranelor.tvgo.utils.ViewReset;

import java.util.List;

public class AdapterSubRecyclerCategory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<Channel> mChannelList;
    private OnItemClickListener mItemClickListener;
    private OnItemSelectListener mSelectListener;
    private LayoutInflater mInflater;
    /**
     * Starts at 0, so the first channel shows as playing before any click or setSelectPos call.
     */
    private int lastSelectPos = 0;
    private RecyclerView mRecyclerView;
    /**
     * -1 means no focus request is pending.
     */
    private int focusPos = -1;
    private boolean reset = true;

    public AdapterSubRecyclerCategory(Context context, List<Channel> mChannelList, RecyclerView recyclerView) {
        this.mContext = context;
        this.mChannelList = mChannelList;
        mRecyclerView = recyclerView;
        mInflater = LayoutInflater.from(context);
    }

    public void setItemSelectListener(OnItemSelectListener listener) {
        this.mSelectListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = mInflater.inflate(R.layout.item_sub_category_channel_layout, parent, false);
        return new ChannelViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int pos) {
        if (holder instanceof ChannelViewHolder) {
            bindChannelViewHolder((ChannelViewHolder) holder, pos);
        }
    }

    private void bindChannelViewHolder(final ChannelViewHolder holder, int pos) {
        Channel channel = mChannelList.get(pos);
        holder.title.setText(channel.getName());
        holder.tv_Number.setText(String.valueOf(channel.getId()));
        if (pos == lastSelectPos) {
            holder.ivCurrPlay.setVisibility(View.VISIBLE);
            // The indicator's background must be an AnimationDrawable, or this cast throws
            // ClassCastException.
            AnimationDrawable animationDrawable = (AnimationDrawable) holder.ivCurrPlay.getBackground();
            animationDrawable.setOneShot(false);
            animationDrawable.start();

            holder.tv_Number.setVisibility(View.GONE);
            holder.focusView.setSelected(true);
        } else {
            holder.ivCurrPlay.setVisibility(View.GONE);
            AnimationDrawable animationDrawable = (AnimationDrawable) holder.ivCurrPlay.getBackground();
            // A recycled holder may still run the animation from the row it showed before;
            // stopping it here keeps non-playing rows still.
            animationDrawable.setOneShot(true);
            animationDrawable.stop();

            holder.tv_Number.setVisibility(View.VISIBLE);
            holder.focusView.setSelected(false);
        }

        // The request is used once and reset to -1, so later binds of the same position do not
        // pull focus back.
        if (pos == focusPos) {
            holder.focusView.requestFocus();
            focusPos = -1;
        }
        holder.focusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastSelectPos = holder.getAdapterPosition();
                // A full rebind is used because the previously playing row may be anywhere;
                // binding redraws both the old and new rows from lastSelectPos.
                notifyDataSetChanged();
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                // Offset 0 places the clicked row at the top edge; the cast requires the
                // RecyclerView to use a LinearLayoutManager.
                linearLayoutManager.scrollToPositionWithOffset(lastSelectPos, 0);

                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(mRecyclerView, v, lastSelectPos, -1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mChannelList.size();
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_sub_category_title)
        TextView title;
        @BindView(R.id.focus_view)
        FrameLayout focusView;
        @BindView(R.id.iv_curr_play)
        ImageView ivCurrPlay;
        @BindView(R.id.sub_cate_number)
        TextView tv_Number;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ViewReset.setViewsSize(itemView);
        }
    }

    public void setFocusPos(int pos, boolean requestFocus) {
        // With requestFocus false, the position is only stored and takes effect when that row is
        // next bound. With true, focus moves now, but only if the row is laid out.
        if (!requestFocus) {
            focusPos = pos;
        }
        if (pos < 0 || pos > getItemCount()) {
            return;
        }
        if (requestFocus) {
            View view = mRecyclerView.getLayoutManager().findViewByPosition(pos);
            if (view != null) {
                view.findViewById(R.id.focus_view).requestFocus();
            }
        }
    }

    public void setSelectPos(int pos, boolean refresh) {
        // Example: setSelectPos(5, false) sets lastSelectPos to 5 without touching any view, so
        // rows show it as they are rebound. setSelectPos(5, true) with at least 6 items scrolls
        // toward row 5, unmarks the old row and marks row 5.
        if (!refresh) {
            lastSelectPos = pos;
            reset = true;
        }
        if (pos < 0 || pos >= getItemCount()) {
            return;
        }

        if(refresh){
            mRecyclerView.smoothScrollToPosition(pos);
            // The old row must be unmarked before lastSelectPos is overwritten, since that field
            // is the only record of which row to clear.
            setItemSelect(lastSelectPos, false);
            lastSelectPos = pos;
            setItemSelect(lastSelectPos,true);
        }
    }


    /**
     * Applies the same playing or idle look as bindChannelViewHolder, but to a row already on
     * screen. It does nothing for -1 or a row that is not laid out.
     */
    private void setItemSelect(int pos, boolean select) {
        if (pos != -1) {
            View view = mRecyclerView.getLayoutManager().findViewByPosition(pos);
            if (view != null) {
                // The holder is fetched from the view so its bound fields can be changed directly
                // without a rebind.
                RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(view);
                if (viewHolder instanceof ChannelViewHolder) {
                    ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
                    if (select) {
                        holder.ivCurrPlay.setVisibility(View.VISIBLE);
                        holder.tv_Number.setVisibility(View.GONE);
                        holder.focusView.setSelected(true);
                        AnimationDrawable animationDrawable = (AnimationDrawable) holder.ivCurrPlay.getBackground();
                        animationDrawable.setOneShot(false);
                        animationDrawable.start();
                    } else {
                        holder.ivCurrPlay.setVisibility(View.GONE);
                        holder.tv_Number.setVisibility(View.VISIBLE);
                        holder.focusView.setSelected(false);
                        AnimationDrawable animationDrawable = (AnimationDrawable) holder.ivCurrPlay.getBackground();
                        animationDrawable.setOneShot(true);
                        animationDrawable.stop();
                    }
                }
            }
        }
    }

    /**
     * Only the on-screen row loses its indicator; lastSelectPos is kept, so a later bind of that
     * row shows it playing again.
     */
    public void clearPlayState() {
        setItemSelect(lastSelectPos, false);
    }
}
