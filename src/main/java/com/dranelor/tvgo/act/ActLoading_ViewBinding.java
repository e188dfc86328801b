/*
 * ButterKnife binding for ActLoading: it finds the splash image by id when constructed and clears
 * it on unbind.
 */
package com.dranelor.tvgo.act;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;

public class ActLoading_ViewBinding implements Unbinder {
  private ActLoading target;

  public ActLoading_ViewBinding(ActLoading target) {
    // With no view given, the activity's decor view is searched, so setContentView must already
    // have run.
    this(target, target.getWindow().getDecorView());
  }

  public ActLoading_ViewBinding(ActLoading target, View source) {
    this.target = target;

    target.ivSplashBg = Utils.findRequiredViewAsType(source, R.id.iv_splash_bg, "field 'ivSplashBg'", ImageView.class);
  }

  @Override
  public void unbind() {
    ActLoading target = this.target;
    // A second unbind throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSplashBg = null;
  }
}
