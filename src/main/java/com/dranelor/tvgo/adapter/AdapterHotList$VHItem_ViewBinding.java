/*
 * Binds a hot-list row holder's image view from its item view and nulls it on unbind;
 * AdapterHotList.VHItem makes the binding through ButterKnife.bind.
 */
package com.dranelor.tvgo.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;

public class AdapterHotList$VHItem_ViewBinding implements Unbinder {
  private AdapterHotList.VHItem target;

  public AdapterHotList$VHItem_ViewBinding(AdapterHotList.VHItem target, View source) {
    this.target = target;

    target.imgView = Utils.findRequiredViewAsType(source, R.id.img_view, "field 'imgView'", ImageView.class);
  }

  @Override
  public void unbind() {
    AdapterHotList.VHItem target = this.target;
    // Only the first unbind succeeds; a repeat throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgView = null;
  }
}
