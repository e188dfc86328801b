package com.dranelor.tvgo.interf;

import android.view.View;

/**
 * 列表item的选中回调
 */
public interface OnItemSelectListener {
    //view表示选中的item，position表示第几个item（下标），id就是一个int型的编号，hasFocus表示是否获得焦点
    void onItemSelect(View view, int position, int id, boolean hasFocus);
}
