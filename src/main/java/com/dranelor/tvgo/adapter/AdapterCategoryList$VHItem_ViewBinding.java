/*
 * ButterKnife binding for the category list item holder: it sets the title and the focus frame
 * from the item view and nulls both on unbind.
 */
package com.dranelor.tvgo.adapter;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.widget.CategoryTextView;

public class AdapterCategoryList$VHItem_ViewBinding implements Unbinder {
  private AdapterCategoryList.VHItem target;

  public AdapterCategoryList$VHItem_ViewBinding(AdapterCategoryList.VHItem target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the item layout or the view has
    // another type, and names the field in the message.
    target.title = Utils.findRequiredViewAsType(source, R.id.item_category_title, "field 'title'", CategoryTextView.class);
    target.focusView = Utils.findRequiredViewAsType(source, R.id.focus_view, "field 'focusView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    AdapterCategoryList.VHItem target = this.target;
    // Unbinding twice throws, because the first unbind clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.focusView = null;
  }
}
