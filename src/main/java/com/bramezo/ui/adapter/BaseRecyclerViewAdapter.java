/*
 * Base RecyclerView adapter that owns a replaceable list, an inflater and an optional click
 * listener. getItemCount and getItem treat a null list as empty, and the visible-position lookups
 * go through the RecyclerView given to setRecyclerView.
 */
package com.bramezo.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final String TAG = getClass().getSimpleName();
    protected Activity mContext;
    protected LayoutInflater mInflater;
    protected List<T> mList;
    protected RecyclerView mRecyclerView;
    protected OnItemClickLitener mOnItemClickLitener;

    public BaseRecyclerViewAdapter(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * The list is kept by reference and the whole view is rebound; later edits to the same list
     * show only after another notify call.
     */
    public void setList(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * 超出列表范围时为null
     */
    public T getItem(int position) {
        // Out-of-range positions are answered with null, e.g. -1 (RecyclerView.NO_POSITION).
        if (mList == null || position < 0 || position >= mList.size())
            return null;
        return mList.get(position);
    }

    /**
     * Same value as getItemCount.
     */
    public int getCount() {
        return getItemCount();
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        mOnItemClickLitener = listener;
    }

    public int getFirstVisiblePosition() {
        // setRecyclerView must have been called first, and the layout manager must be a
        // LinearLayoutManager or a subclass of it; otherwise this throws.
        return ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    public int getLastVisiblePosition() {
        return ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
    }

    /**
     * Contract for subclasses to call; onSelectedChanged receives the new position and the
     * previously selected one.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onSelectedChanged(int position, int preSelectd);
    }
}
