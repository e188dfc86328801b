/*
 * Binds the four views that ControlVideo uses from its layout into its package-private fields, and
 * clears them again on unbind. findRequiredViewAsType throws when an id is missing or has another
 * type, so the layout must hold all four.
 */
package com.dranelor.tvgo.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;

public class ControlVideo_ViewBinding implements Unbinder {
  private ControlVideo target;

  /**
   * The player view is its own source for child lookups.
   */
  public ControlVideo_ViewBinding(ControlVideo target) {
    this(target, target);
  }

  public ControlVideo_ViewBinding(ControlVideo target, View source) {
    this.target = target;

    target.ivPlayerLoading = Utils.findRequiredViewAsType(source, R.id.iv_player_loading, "field 'ivPlayerLoading'", ImageView.class);
    target.tvPlayerTitle = Utils.findRequiredViewAsType(source, R.id.tv_player_title, "field 'tvPlayerTitle'", TextView.class);
    target.tvNetSpeed = Utils.findRequiredViewAsType(source, R.id.tv_net_speed, "field 'tvNetSpeed'", TextView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ControlVideo target = this.target;
    // unbind works only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPlayerLoading = null;
    target.tvPlayerTitle = null;
    target.tvNetSpeed = null;
    target.loadingView = null;
  }
}
