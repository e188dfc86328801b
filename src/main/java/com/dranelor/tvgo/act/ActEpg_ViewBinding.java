/*
 * Wires an ActEpg's hotList and videoView fields to views found by id, and routes clicks on the
 * enter_live and view_history views to its onClick through debouncing listeners. unbind reverses
 * all of this and can succeed only once.
 */
package com.dranelor.tvgo.act;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.widget.EpgMainVideo;

public class ActEpg_ViewBinding implements Unbinder {
  private ActEpg target;

  /**
   * The clicked views are kept here so unbind can detach their listeners, since the activity holds
   * no field for them.
   */
  private View enterLiveView;

  private View viewHistoryView;

  public ActEpg_ViewBinding(ActEpg target) {
    // Searches from the window's decor view, so the layout must already be set or the required
    // lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public ActEpg_ViewBinding(final ActEpg target, View source) {
    this.target = target;

    View view;
    target.hotList = Utils.findRequiredViewAsType(source, R.id.hot_list, "field 'hotList'", RecyclerView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", EpgMainVideo.class);
    view = Utils.findRequiredView(source, R.id.enter_live, "method 'onClick'");
    enterLiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_history, "method 'onClick'");
    viewHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ActEpg target = this.target;
    // A second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hotList = null;
    target.videoView = null;

    enterLiveView.setOnClickListener(null);
    enterLiveView = null;
    viewHistoryView.setOnClickListener(null);
    viewHistoryView = null;
  }
}
