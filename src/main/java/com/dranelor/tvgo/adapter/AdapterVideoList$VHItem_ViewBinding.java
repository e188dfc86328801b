/*
 * Binds a video row holder's ControlVideo field from its item view and nulls it on unbind;
 * AdapterVideoList.VHItem makes the binding through ButterKnife.bind.
 */
package com.dranelor.tvgo.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.widget.ControlVideo;

public class AdapterVideoList$VHItem_ViewBinding implements Unbinder {
  private AdapterVideoList.VHItem target;

  public AdapterVideoList$VHItem_ViewBinding(AdapterVideoList.VHItem target, View source) {
    this.target = target;

    // Throws if the row layout has no video_view id or that view is not a ControlVideo.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", ControlVideo.class);
  }

  @Override
  public void unbind() {
    AdapterVideoList.VHItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
  }
}
