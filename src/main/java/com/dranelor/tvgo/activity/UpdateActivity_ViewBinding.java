/*
 * Connects UpdateActivity's three text views and five strings to its layout and resources. It also
 * routes clicks on the update and cancel views to the activity's onClick. Each clickable view is
 * kept in a field so unbind can remove its listener. unbind also nulls the activity's view fields
 * and throws if called twice.
 */
package com.dranelor.tvgo.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;

public class UpdateActivity_ViewBinding implements Unbinder {
  private UpdateActivity target;

  private View updateClickView;
  private View cancelClickView;

  @UiThread
  public UpdateActivity_ViewBinding(UpdateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateActivity_ViewBinding(final UpdateActivity target, View source) {
    this.target = target;

    View view;
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.activity_update_textview_content, "field 'tvContent'", TextView.class);
    // One lookup serves both the field and the click handler; castView then checks that the view
    // is a TextView.
    view = Utils.findRequiredView(source, R.id.activity_update_textview_update, "field 'tvUpdate' and method 'onClick'");
    target.tvUpdate = Utils.castView(view, R.id.activity_update_textview_update, "field 'tvUpdate'", TextView.class);
    updateClickView = view;
    // The debouncing listener drops clicks that follow too closely on an earlier one; both views
    // pass the clicked view itself, and onClick tells them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_update_textview_cancle, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = Utils.castView(view, R.id.activity_update_textview_cancle, "field 'tvCancel'", TextView.class);
    cancelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });

    // Strings come from the layout context's resources, so they match the texts the activity
    // compares against its button label.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.sUpdate = res.getString(R.string.update);
    target.sRetry = res.getString(R.string.retry);
    target.sDownloadFail = res.getString(R.string.downloadfail);
    target.sDownloading = res.getString(R.string.downloading);
    target.sInstall = res.getString(R.string.install);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.tvUpdate = null;
    target.tvCancel = null;

    // Removing the listeners stops the views from referring back to the activity through the click
    // callbacks.
    updateClickView.setOnClickListener(null);
    updateClickView = null;
    cancelClickView.setOnClickListener(null);
    cancelClickView = null;
  }
}
