/*
 * Static view helpers: null-tolerant text setting and a double-click check that shares a single
 * last-click record.
 */
package com.bramezo.util;

import android.view.View;
import android.widget.TextView;

public class Utility {
    private static final long DOUBLE_CLICK_TIME = 500;
    private static View lastClickView;
    private static long lastClickTime;

    /**
     * view为null时不处理，text为null时显示空
     */
    public static void setText(TextView view, String text) {
        if (view != null)
            view.setText(text == null ? "" : text);
    }

    /**
     * 同一个view在500ms内再次点击为双击
     */
    public static boolean isDoubleClick(View view) {
        long now = System.currentTimeMillis();
        // E.g. taps on the same view at 1000 ms and 1400 ms give true, while 1000 and 1500 give
        // false; a tap on another view gives false and becomes the new record.
        boolean isDouble = view == lastClickView && now - lastClickTime < DOUBLE_CLICK_TIME;
        lastClickView = view;
        lastClickTime = now;
        return isDouble;
    }
}
