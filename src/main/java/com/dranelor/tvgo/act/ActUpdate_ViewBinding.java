/*
 * Binds ActUpdate's three TextViews from a root view and routes clicks on the update and cancel
 * buttons to ActUpdate.onClick. It also copies five string resources into fields that ActUpdate
 * compares with its button text to decide what a press does. unbind clears the fields and the
 * click listeners and may run only once.
 */
package com.dranelor.tvgo.act;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;

public class ActUpdate_ViewBinding implements Unbinder {
  private ActUpdate target;

  private View viewUpdateBtn;
  private View viewCancelBtn;

  public ActUpdate_ViewBinding(ActUpdate target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActUpdate_ViewBinding(final ActUpdate target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.content_text, "field 'tvContent'", TextView.class);
    View view;
    // A missing view throws, naming both the field and the onClick method that need it.
    view = Utils.findRequiredView(source, R.id.update_btn, "field 'tvUpdate' and method 'onClick'");
    target.tvUpdate = Utils.castView(view, R.id.update_btn, "field 'tvUpdate'", TextView.class);
    viewUpdateBtn = view;
    // The debouncing listener drops a click that follows another in quick succession before
    // passing it to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancle_btn, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = Utils.castView(view, R.id.cancle_btn, "field 'tvCancel'", TextView.class);
    viewCancelBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The strings come from the root view's context; they must match the text ActUpdate sets on
    // the button for update() to recognise its state.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.sUpdate = res.getString(R.string.update);
    target.sRetry = res.getString(R.string.retry);
    target.sDownloadFail = res.getString(R.string.download_fail);
    target.sDownloading = res.getString(R.string.downloading);
    target.sInstall = res.getString(R.string.install);
  }

  @Override
  public void unbind() {
    ActUpdate target = this.target;
    // A second call throws, because the target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.tvUpdate = null;
    target.tvCancel = null;

    // Removing the listeners ensures the buttons no longer call back into the activity after
    // unbinding.
    viewUpdateBtn.setOnClickListener(null);
    viewUpdateBtn = null;
    viewCancelBtn.setOnClickListener(null);
    viewCancelBtn = null;
  }
}
