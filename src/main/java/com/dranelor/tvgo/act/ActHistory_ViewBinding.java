/*
 * Assigns the RecyclerView with id history_list under the given root to an ActHistory's
 * historyList field, and clears that field again on unbind.
 */
package com.dranelor.tvgo.act;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;

public class ActHistory_ViewBinding implements Unbinder {
  private ActHistory target;

  public ActHistory_ViewBinding(ActHistory target) {
    // Searches from the window's decor view, so the layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ActHistory_ViewBinding(ActHistory target, View source) {
    this.target = target;

    target.historyList = Utils.findRequiredViewAsType(source, R.id.history_list, "field 'historyList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ActHistory target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.historyList = null;
  }
}
