package com.dranelor.tvgo.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;

import com.dranelor.tvgo.bean.Ads;
import com.bramezo.util.Utility;

/**
 * 广告视图：显示广告文字
 */
public class AdsView extends AppCompatTextView {

    public AdsView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
    }

    public void setAds(Ads ads) {
        Utility.setText(this, ads.name);
    }
}
