/*
 * Binds EmptyControlVideo's six @BindView fields to views found by id under a source view, and the
 * source defaults to the target itself. ButterKnife.bind(this) in EmptyControlVideo.init resolves
 * to this class by its name. findRequiredViewAsType throws when an id is missing or has the wrong
 * view type, so the layout must contain all six ids. unbind() nulls the fields and may run only
 * once.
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

public class EmptyControlVideo_ViewBinding implements Unbinder {
    private EmptyControlVideo target;

    public EmptyControlVideo_ViewBinding(EmptyControlVideo target) {
        this(target, target);
    }

    public EmptyControlVideo_ViewBinding(EmptyControlVideo target, View source) {
        this.target = target;

        target.ivPlayerLoading = Utils.findRequiredViewAsType(source, R.id.iv_player_loading, "field 'ivPlayerLoading'", ImageView.class);
        target.tvPlayerTitle = Utils.findRequiredViewAsType(source, R.id.tv_player_title, "field 'tvPlayerTitle'", TextView.class);
        target.tvNetSpeed = Utils.findRequiredViewAsType(source, R.id.tv_net_speed, "field 'tvNetSpeed'", TextView.class);
        target.tvSourceTips = Utils.findRequiredViewAsType(source, R.id.tv_source_tips, "field 'tvSourceTips'", TextView.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LinearLayout.class);
        target.adsLayout = Utils.findRequiredViewAsType(source, R.id.ads_layout, "field 'adsLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        EmptyControlVideo target = this.target;
        // A second unbind finds target already null and throws IllegalStateException.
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
