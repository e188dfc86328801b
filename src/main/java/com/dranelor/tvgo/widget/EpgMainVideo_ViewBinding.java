/*
 * Binds the six views that EpgMainVideo uses into its fields, including the source tips text and
 * the ads layout, and clears them on unbind. A missing or mistyped id makes findRequiredViewAsType
 * throw, so the layout returned by getLayoutId must hold every one of them.
 */
package com.dranelor.tvgo.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;

public class EpgMainVideo_ViewBinding implements Unbinder {
  private EpgMainVideo target;

  /**
   * The player view is its own source for child lookups.
   */
  public EpgMainVideo_ViewBinding(EpgMainVideo target) {
    this(target, target);
  }

  public EpgMainVideo_ViewBinding(EpgMainVideo target, View source) {
    this.target = target;

    target.ivPlayerLoading = Utils.findRequiredViewAsType(source, R.id.iv_player_loading, "field 'ivPlayerLoading'", ImageView.class);
    target.tvPlayerTitle = Utils.findRequiredViewAsType(source, R.id.tv_player_title, "field 'tvPlayerTitle'", TextView.class);
    target.tvNetSpeed = Utils.findRequiredViewAsType(source, R.id.tv_net_speed, "field 'tvNetSpeed'", TextView.class);
    target.tvSourceTips = Utils.findRequiredViewAsType(source, R.id.tv_source_tips, "field 'tvSourceTips'", TextView.class);
    // The loading container comes from R.id.loading_view, not the R.id.loading that ControlVideo's
    // binding reads, matching the separate layout this player inflates.
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LinearLayout.class);
    target.adsLayout = Utils.findRequiredViewAsType(source, R.id.ads_layout, "field 'adsLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    EpgMainVideo target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPlayerLoading = null;
    target.tvPlayerTitle = null;
    target.tvNetSpeed = null;
    target.tvSourceTips = null;
    target.loadingView = null;
    target.adsLayout = null;
  }
}
