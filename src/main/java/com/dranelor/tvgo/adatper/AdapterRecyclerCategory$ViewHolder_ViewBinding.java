/*
 * Binds a category row holder's title and focus frame to the views with matching ids in the row's
 * view; unbind clears those fields and drops the holder reference.
 */
package com.dranelor.tvgo.adatper;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.widget.CategoryTextView;

public class AdapterRecyclerCategory$ViewHolder_ViewBinding implements Unbinder {
  private AdapterRecyclerCategory.ViewHolder target;

  @UiThread
  public AdapterRecyclerCategory$ViewHolder_ViewBinding(AdapterRecyclerCategory.ViewHolder target,
      View source) {
    this.target = target;

    // The string names the field in the error raised when no view with this id exists or it is not
    // of the requested type.
    target.title = Utils.findRequiredViewAsType(source, R.id.item_category_title, "field 'title'", CategoryTextView.class);
    target.focusView = Utils.findRequiredViewAsType(source, R.id.focus_view, "field 'focusView'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterRecyclerCategory.ViewHolder target = this.target;
    // Clearing the reference first makes any second unbind call throw rather than pass silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.focusView = null;
  }
}
