/*
 * Binds a channel row holder's four fields, the playing indicator, number, title and focus frame,
 * to the views with matching ids in the row's view. unbind nulls them all and drops the holder
 * reference so the binding cannot be reused.
 */
package com.dranelor.tvgo.adatper;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;

public class AdapterSubRecyclerCategory$ChannelViewHolder_ViewBinding implements Unbinder {
  private AdapterSubRecyclerCategory.ChannelViewHolder target;

  @UiThread
  public AdapterSubRecyclerCategory$ChannelViewHolder_ViewBinding(
      AdapterSubRecyclerCategory.ChannelViewHolder target, View source) {
    this.target = target;

    target.ivCurrPlay = Utils.findRequiredViewAsType(source, R.id.iv_curr_play, "field 'ivCurrPlay'", ImageView.class);
    target.tv_Number = Utils.findRequiredViewAsType(source, R.id.sub_cate_number, "field 'tv_Number'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.item_sub_category_title, "field 'title'", TextView.class);
    target.focusView = Utils.findRequiredViewAsType(source, R.id.focus_view, "field 'focusView'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterSubRecyclerCategory.ChannelViewHolder target = this.target;
    // Because the reference is cleared first, calling unbind a second time throws instead of
    // nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCurrPlay = null;
    target.tv_Number = null;
    target.title = null;
    target.focusView = null;
  }
}
