/*
 * Assigns the RecyclerView with id video_layout to an ActVideo's videoLayout field and nulls it
 * again on unbind.
 */
package com.dranelor.tvgo.act;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;

public class ActVideo_ViewBinding implements Unbinder {
  private ActVideo target;

  public ActVideo_ViewBinding(ActVideo target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActVideo_ViewBinding(ActVideo target, View source) {
    this.target = target;

    // Throws if source has no view with this id or that view is not a RecyclerView.
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ActVideo target = this.target;
    // target is nulled first, so unbind works once and any later call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoLayout = null;
  }
}
