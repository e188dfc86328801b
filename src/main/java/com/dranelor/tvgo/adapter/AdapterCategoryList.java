/*
 * Keeps track of one selected category in a RecyclerView list and shows it by toggling the
 * selected state of each row's CategoryTextView. Selection moves through setSelected, which runs
 * when a row's focus view gains focus or when setLastSelectPos, setNextFocus or setLastFocus are
 * called. lastSelectPos is the shared state: -1 until the first selection, then the index that
 * binding and the next/last navigation read.
 */
package com.dranelor.tvgo.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.bean.Category;
import com.dranelor.tvgo.widget.CategoryTextView;
import com.bramezo.ui.adapter.BaseRecyclerViewAdapter;
import com.bramezo.util.Utility;
import com.dranelor.tvgo.utils.ViewReset;

public class AdapterCategoryList extends BaseRecyclerViewAdapter<Category, AdapterCategoryList.VHItem> {
    /**
     * -1 means nothing has been selected yet; binding then highlights initPos instead.
     */
    private int lastSelectPos = -1;
    //初始默认pos
    private int initPos = 0;

    public AdapterCategoryList(Activity context) {
        super(context);
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHItem(mInflater.inflate(R.layout.item_category_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        // Holders are recycled, so the text and both listeners are cleared first and set again
        // only for a non-null item.
        Category item = mList.get(position);
        holder.title.setText("");
        holder.focusView.setOnClickListener(null);
        holder.focusView.setOnFocusChangeListener(null);
        if (item != null) {
            Utility.setText(holder.title, item.name);

            holder.focusView.setOnFocusChangeListener((v, f) -> {
                if (f) {
                    // getAdapterPosition is read when focus arrives, not at bind time, so the
                    // position stays right after items shift.
                    setSelected(holder.getAdapterPosition());
                }
            });
        }

        // Until something is selected, binding the initPos item asks for focus, which runs the focus
        // listener and so setSelected. A rebound holder shows the selection of its own position.
        if (lastSelectPos == -1 && position == initPos) {
            holder.focusView.requestFocus();
        }
        setViewSelected(holder.focusView, position == (lastSelectPos == -1 ? initPos : lastSelectPos));
    }

    /**
     * The listener hears of the change with the old position first; on the first selection that
     * old position is -1. Selecting the position that is already selected does nothing.
     */
    public void setSelected(int positon) {
        if (positon != lastSelectPos) {
            if (mOnItemClickLitener != null) {
                mOnItemClickLitener.onSelectedChanged(lastSelectPos, positon);
            }
            // Either row may be off screen; getItemView then returns null and setViewSelected
            // skips it, and the row picks up its state at its next bind.
            if (lastSelectPos != -1)
                setViewSelected(getItemView(lastSelectPos), false);
            setViewSelected(getItemView(positon), true);
            lastSelectPos = positon;

        }
    }

    public void setViewSelected(View view, boolean isFocus) {
        if (view != null) {
            CategoryTextView name = view.findViewById(R.id.item_category_title);
            name.setSelected(isFocus);
            name.onSelect(isFocus);
        }
    }

    /**
     * Returns null when that position has no laid-out view.
     */
    public View getItemView(int position) {
        return mRecyclerView.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Does nothing while nothing is selected or while the selected row is not laid out.
     */
    public void setFocus() {
        if (lastSelectPos != -1) {
            View view = getItemView(lastSelectPos);
            if (view != null)
                view.findViewById(R.id.focus_view).requestFocus();
        }
    }

    public int getLastSelectPos() {
        return lastSelectPos;
    }

    /**
     * For example, with 5 items and position 4 selected this is false; with nothing selected (-1)
     * and a non-empty list it is true.
     */
    public boolean hasNext() {
        return lastSelectPos < getItemCount() - 1;
    }

    public boolean hasLast() {
        return lastSelectPos > 0;
    }

    /**
     * Positions outside 0 to getItemCount() - 1 are ignored, so stepping past either end leaves
     * the selection unchanged.
     */
    public void setLastSelectPos(int lastSelectPos) {
        if (lastSelectPos > -1 && lastSelectPos < getItemCount()) {
            setSelected(lastSelectPos);
        }
    }

    //设置初始光标
    public void setInitPos(int initPos) {
        // Only read while lastSelectPos is -1, so setting it after a selection has no visible
        // effect.
        this.initPos = initPos;
    }


    public static class VHItem extends RecyclerView.ViewHolder {

        CategoryTextView title;
        FrameLayout focusView;


        public VHItem(View view) {
            super(view);
            ButterKnife.bind(this, view);
            ViewReset.setViewsSize(view);
        }
    }

    public void setNextFocus() {
        // From -1 this selects position 0; from the last position, the step is dropped by the
        // range check.
        setLastSelectPos(lastSelectPos + 1);
    }

    public void setLastFocus() {
        // From position 0 this asks for -1, which the range check rejects.
        setLastSelectPos(lastSelectPos - 1);
    }
}
