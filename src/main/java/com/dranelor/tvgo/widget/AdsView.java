/*
 * A text label for one advertisement, white on translucent black, built in code with a fixed size,
 * padding and frame layout parameters. Its layout override places each label just below its
 * previous sibling, so several ads in one parent never overlap. The parent must be a ViewGroup.
 */
package com.dranelor.tvgo.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dranelor.tvgo.bean.Ads;
import com.bramezo.util.Utility;

/**
 * 广告视图：显示广告文字，文字大小的标签，多条广告依次排在前一条的下方
 */
public class AdsView extends AppCompatTextView {

    public AdsView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setTextSize(16);
        // This is 6 dp converted to pixels. At density 2.0 it gives 12 px, and the top margin
        // below then becomes 48 px.
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // 在广告区域上方居中，不挡左上的线路提示和右上的频道号
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = padding * 4;
        setLayoutParams(params);
    }

    public void setAds(Ads ads) {
        Utility.setText(this, ads.name);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // 广告区域按顺序摆放：前一条已摆好，这一条放在它下方，互不遮挡
        ViewGroup parent = (ViewGroup) getParent();
        int index = parent.indexOfChild(this);
        if (index > 0) {
            // Example: if the previous child's bottom is 100 and the padding is 12, this label
            // starts at 112. Its bottom moves by the same amount, so its height is kept.
            int top = parent.getChildAt(index - 1).getBottom() + getPaddingTop();
            b += top - t;
            t = top;
        }
        super.layout(l, t, r, b);
    }
}
