/*
 * Fills a history row holder's two text fields from its item view and clears them on unbind;
 * AdapterHistoryList.VHItem's constructor triggers this through ButterKnife.bind.
 */
package com.dranelor.tvgo.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranelor.tvgo.R;

public class AdapterHistoryList$VHItem_ViewBinding implements Unbinder {
  private AdapterHistoryList.VHItem target;

  public AdapterHistoryList$VHItem_ViewBinding(AdapterHistoryList.VHItem target, View source) {
    this.target = target;

    // Both lookups are required, so a row layout missing either id makes holder construction
    // throw.
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
    target.timeText = Utils.findRequiredViewAsType(source, R.id.time_text, "field 'timeText'", TextView.class);
  }

  @Override
  public void unbind() {
    AdapterHistoryList.VHItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameText = null;
    target.timeText = null;
  }
}
