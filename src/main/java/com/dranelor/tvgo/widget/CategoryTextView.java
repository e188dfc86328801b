/*
 * A category title that turns bold and white when selected. When deselected it returns to the
 * plain typeface and the colours it was inflated with.
 */
package com.dranelor.tvgo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 分类标题：选中时加粗并显示白色，取消时恢复布局里的样式
 */
public class CategoryTextView extends TextView {

    private final ColorStateList normalColors;

    public CategoryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colours are captured once, at construction, so a later setTextColor(WHITE) cannot
        // lose the layout's original colour states.
        normalColors = getTextColors();
    }

    public void onSelect(boolean select) {
        if (select) {
            setTypeface(Typeface.DEFAULT_BOLD);
            setTextColor(Color.WHITE);
        } else {
            setTypeface(Typeface.DEFAULT);
            setTextColor(normalColors);
        }
    }
}
