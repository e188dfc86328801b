package com.dranelor.tvgo.interf;

import android.view.View;
import android.view.ViewGroup;

/**
 * 列表item的点击回调
 */
public interface OnItemClickListener {
    //parent表示父控件，view表示点击的item，position表示第几个item（下标），id就是一个int型的编号
    void onItemClick(ViewGroup parent, final View view, final int position, int id);
}
