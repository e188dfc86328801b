/*
 * Shows categories as focusable rows and keeps one selected row, tracked by lastSelectPos, in step
 * with focus. When a row's focus frame gains focus, it clears the title mark on the previously
 * selected row and marks its own. Every focus change, gained or lost, is also passed to the
 * listener. setSelectPos moves the mark from outside without moving focus, and setFocus returns
 * focus to the selected row. Rows are reached through the RecyclerView's layout manager, so only
 * laid-out rows change at once; other rows take the state when they are next bound.
 */
package com.dranelor.tvgo.adatper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.bean.Category;
import com.dranelor.tvgo.interf.OnItemSelectListener;
import com.dranelor.tvgo.utils.ViewReset;
import com.dranelor.tvgo.widget.CategoryTextView;

import java.util.List;

public class AdapterRecyclerCategory extends RecyclerView.Adapter<AdapterRecyclerCategory.ViewHolder> {

    private Context mContext;
    private List<Category> mList;
    private LayoutInflater mInflater;
    /**
     * -1 means no category has been selected yet; onBindViewHolder also reads it to decide whether
     * position 0 should take focus.
     */
    private int lastSelectPos = -1;
    private OnItemSelectListener mListener;
    private RecyclerView mRecyclerView;

    public AdapterRecyclerCategory(Context context, List<Category> list, RecyclerView recyclerView) {
        mContext = context;
        mList = list;
        mRecyclerView = recyclerView;
        mInflater = LayoutInflater.from(context);
    }

    public void setmListener(OnItemSelectListener mListener) {
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = mInflater.inflate(R.layout.item_category_layout, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int pos) {
        final Category category = mList.get(pos);
        holder.title.setText(category.getName());
        // A recycled holder shows the selection of the position it is bound to.
        holder.title.setSelected(pos == lastSelectPos);
        holder.title.onSelect(pos == lastSelectPos);
        holder.focusView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mListener != null) {
                    // The listener hears both focus gain and loss, before the selection below
                    // changes, and receives a fixed -1 as its third argument.
                    mListener.onItemSelect(v, holder.getAdapterPosition(), -1, hasFocus);
                }
                if (hasFocus) {
                    if (lastSelectPos != -1) {
                        // This returns null when the old row is off screen or recycled; such a row
                        // is redrawn unselected when onBindViewHolder binds it again.
                        View itemView = mRecyclerView.getLayoutManager().findViewByPosition(lastSelectPos);
                        if (itemView != null) {
                            itemView.findViewById(R.id.item_category_title).setSelected(false);
                            CategoryTextView title = itemView.findViewById(R.id.item_category_title);
                            if (title != null) {
                                title.onSelect(false);
                            }
                        }
                    }
                    holder.title.setSelected(true);
                    holder.title.onSelect(true);
                    // The holder's current adapter position is read here because the captured bind
                    // position can go stale if items move after binding.
                    lastSelectPos = holder.getAdapterPosition();
                }
            }
        });
        // Position 0 requests focus while nothing is selected, so the first category takes focus when
        // the list first appears, and a later rebind does not take it from the user's choice.
        if (pos == 0 && lastSelectPos == -1) {
            holder.focusView.requestFocus();

        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_category_title)
        CategoryTextView title;
        @BindView(R.id.focus_view)
        FrameLayout focusView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ViewReset.setViewsSize(itemView);
        }
    }

    public int getLastSelectPos() {
        return lastSelectPos;
    }

    /**
     * Moves the selection without moving focus. If the target row is not laid out yet, its title
     * is marked when onBindViewHolder binds it.
     */
    public void setSelectPos(int pos) {
        if (pos >= mList.size() + 1) {
            return;
        }
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();

        // Only a laid-out old row can be unmarked here; an off-screen one gets its state from
        // onBindViewHolder.
        if (lastSelectPos != -1) {
            View lastItemView = manager.findViewByPosition(lastSelectPos);
            if (lastItemView != null)
                lastItemView.findViewById(R.id.item_category_title).setSelected(false);
        }
        // The new position is stored before scrolling starts, so rows bound during the scroll
        // already compare against it.
        lastSelectPos = pos;
        mRecyclerView.smoothScrollToPosition(lastSelectPos);

        View currentItemView = manager.findViewByPosition(lastSelectPos);
        if (currentItemView != null)
            currentItemView.findViewById(R.id.item_category_title).setSelected(true);
    }

    /**
     * Does nothing when no category is selected or when the selected row is not currently laid
     * out.
     */
    public void setFocus() {
        if (lastSelectPos != -1) {
            View currentItemView = mRecyclerView.getLayoutManager().findViewByPosition(lastSelectPos);
            if (currentItemView != null)
                currentItemView.findViewById(R.id.focus_view).requestFocus();
        }
    }
}
