/*
 * Connects MainActivity's view fields to the views in its layout and disconnects them again. The
 * one-argument constructor searches from the window's decor view. Each lookup by id throws if the
 * view is missing or, where a class is given, is of another type. unbind nulls every field it set,
 * so the activity no longer holds the views.
 */
package com.dranelor.tvgo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each description string names the field and appears in the exception message when that
    // lookup fails.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
    target.recyclerCategory = Utils.findRequiredViewAsType(source, R.id.recycler_category, "field 'recyclerCategory'", RecyclerView.class);
    target.recyclerSubCategory = Utils.findRequiredViewAsType(source, R.id.recycler_sub_category, "field 'recyclerSubCategory'", RecyclerView.class);
    // This lookup has no type check, so playerBgLoading is kept as a plain View.
    target.playerBgLoading = Utils.findRequiredView(source, R.id.player_bg_loading, "field 'playerBgLoading'");
    target.ivPlayerLoading = Utils.findRequiredViewAsType(source, R.id.iv_player_loading, "field 'ivPlayerLoading'", ImageView.class);
    target.tvPlayerTitle = Utils.findRequiredViewAsType(source, R.id.tv_player_title, "field 'tvPlayerTitle'", TextView.class);
    target.tvNetSpeed = Utils.findRequiredViewAsType(source, R.id.tv_net_speed, "field 'tvNetSpeed'", TextView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", FrameLayout.class);
    target.menuLay = Utils.findRequiredViewAsType(source, R.id.menu_lay, "field 'menuLay'", LinearLayout.class);
    target.rateLay = Utils.findRequiredViewAsType(source, R.id.rate_lay, "field 'rateLay'", LinearLayout.class);
    target.settingLay = Utils.findRequiredViewAsType(source, R.id.setting_lay, "field 'settingLay'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Clearing target before the fields makes a second unbind fail here instead of touching the
    // activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.recyclerCategory = null;
    target.recyclerSubCategory = null;
    target.playerBgLoading = null;
    target.ivPlayerLoading = null;
    target.tvPlayerTitle = null;
    target.tvNetSpeed = null;
    target.loadingView = null;
    target.menuLay = null;
    target.rateLay = null;
    target.settingLay = null;
  }
}
