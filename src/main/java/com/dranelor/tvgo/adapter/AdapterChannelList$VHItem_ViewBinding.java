/*
 * Fills the ivCurrPlay, tv_Number, title and focusView fields of an AdapterChannelList row holder
 * from the row's view by id, and clears them again on unbind.
 */
package com.dranelor.tvgo.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;

public class AdapterChannelList$VHItem_ViewBinding implements Unbinder {
  private AdapterChannelList.VHItem target;

  public AdapterChannelList$VHItem_ViewBinding(AdapterChannelList.VHItem target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when the id is missing from the layout
    // or the view has another type.
    target.ivCurrPlay = Utils.findRequiredViewAsType(source, R.id.iv_curr_play, "field 'ivCurrPlay'", ImageView.class);
    target.tv_Number = Utils.findRequiredViewAsType(source, R.id.sub_cate_number, "field 'tv_Number'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.item_sub_category_title, "field 'title'", TextView.class);
    target.focusView = Utils.findRequiredViewAsType(source, R.id.focus_view, "field 'focusView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    AdapterChannelList.VHItem target = this.target;
    // A second unbind throws because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCurrPlay = null;
    target.tv_Number = null;
    target.title = null;
    target.focusView = null;
  }
}
