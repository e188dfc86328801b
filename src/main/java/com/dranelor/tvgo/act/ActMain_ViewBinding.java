/*
 * Binds ActMain's video view, both category lists, menu layout and channel number text from a root
 * view, which is the window's decor view by default. Each lookup is required, and unbind nulls
 * those fields again.
 */
package com.dranelor.tvgo.act;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.widget.EmptyControlVideo;

public class ActMain_ViewBinding implements Unbinder {
  private ActMain target;

  public ActMain_ViewBinding(ActMain target) {
    // Binding against the decor view means the activity's content must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public ActMain_ViewBinding(ActMain target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has the wrong type, naming the
    // field in the message.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", EmptyControlVideo.class);
    target.recyclerCategory = Utils.findRequiredViewAsType(source, R.id.recycler_category, "field 'recyclerCategory'", RecyclerView.class);
    target.recyclerSubCategory = Utils.findRequiredViewAsType(source, R.id.recycler_sub_category, "field 'recyclerSubCategory'", RecyclerView.class);
    target.menuLay = Utils.findRequiredViewAsType(source, R.id.menu_lay, "field 'menuLay'", LinearLayout.class);
    target.channelNo = Utils.findRequiredViewAsType(source, R.id.channel_no, "field 'channelNo'", TextView.class);
  }

  @Override
  public void unbind() {
    ActMain target = this.target;
    // A second unbind throws, because the target reference is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.recyclerCategory = null;
    target.recyclerSubCategory = null;
    target.menuLay = null;
    target.channelNo = null;
  }
}
