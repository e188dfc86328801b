/*
 * Rescales a view tree laid out for a 960x540 dp design to the current screen. setParams(Context,
 * int) computes one scale factor and the display density into static fields shared by every method
 * here. It must run first: while scale is still 0, the conversions return 0 and setViewsSize
 * collapses fixed sizes. setViewsSize then walks the tree parent-first and multiplies each view's
 * fixed size, margins, padding, text size and ListView divider height in place by that factor. The
 * view tags "NO", "margin" and "padding" opt views out.
 */
package com.dranelor.tvgo.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Description :  用以生成一个缩放视图的工具
 */
public class ViewReset {

    private final String TAG = getClass().getSimpleName();// 当前控制台输出前缀
    /**
     * Zero means not yet computed; setParams(Context, int) only computes while it is 0, so the
     * first call that sets it fixes the factor for as long as the class stays loaded.
     */
    private static float scale;// 屏幕缩放比例
    /**
     * Set together with scale; dp2px multiplies by it and px2dp divides by it.
     */
    private static float density;// 设备屏幕密度

    public static final int SCALE_WIDTH = 0;// 按宽度缩放
    public static final int SCALE_HEIGHT = 1;// 按高度缩放
    public static final int SCALE_BOTH = 2;// 按宽度或者高度最小的值缩放

    public static void setParams(Context context, int ScaleType) {
        // Later calls are ignored once scale is set, even ones passing a different ScaleType; an
        // unknown ScaleType leaves scale at 0, so the next call tries again.
        if (scale == 0) {
            // context must be an Activity for the cast to its WindowManager.
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            density = context.getResources().getDisplayMetrics().density;
            // Example: 1920x1200 px at density 2.0 gives 1920/960/2 = 1.0 and 1200/540/2 ≈ 1.11;
            // SCALE_BOTH takes the smaller, 1.0.
            float scaleWidth = metrics.widthPixels / 960.0f / density;// 根据宽度设置缩放
            float scaleHeight = metrics.heightPixels / 540.0f / density;// 根据高度设置缩放

            if (ScaleType == SCALE_WIDTH) {
                scale = scaleWidth;

            } else if (ScaleType == SCALE_HEIGHT) {
                scale = scaleHeight;

            } else if (ScaleType == SCALE_BOTH) {
                scale = (scaleWidth > scaleHeight ? scaleHeight : scaleWidth);

            }
        }
    }

    public static int dp2px(float dp) {
        // The result is truncated: 100 dp at density 1.5 and scale 0.889 gives 133.35, returned as
        // 133.
        return (int) (dp * density * scale);
    }

    public static int sp2px(float sp) {

        // Multiplies by scale only, without density.
        return (int) (sp * scale);
    }

    public static int px2dp(int px) {
        // Inverse of dp2px with truncation, so a round trip through both can drift by one.
        return (int) (px / density / scale);
    }

    public static float px2dp(float px) {
        return (px / density / scale);
    }

    /**
     * 递归设置所有View的长宽、padding、margin、text_size比例大小
     */
    public static void setViewsSize(View view) {

        // 先处理当前View
        setParams(view);

        // 再判断是否有子View
        if (view instanceof ViewGroup) {
            // Children are handled after their parent, and a parent tagged "NO" still has its
            // children rescaled. Each pass multiplies the current values, so running this twice on
            // the same tree scales twice.
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            if (count > 0) {
                // 循环处理每个子View
                for (int i = 0; i < count; i++) {
                    setViewsSize(viewGroup.getChildAt(i));
                }
            }
        }
    }

    private static void setParams(View oneView) {

        // Tag "NO" skips this view entirely, padding and text size included; the tag must equal
        // the String "NO".
        if (oneView.getTag() != null && oneView.getTag().equals("NO")) {
            return;
        }

        // The branch is chosen by LayoutParams class in this order, and the first match wins.
        if (oneView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) oneView.getLayoutParams();

            // Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep
            // their meaning; e.g. 300 px at scale 0.889 becomes 266.
            if (param.width > 0) {
                param.width = (int) (param.width * scale);
            }

            if (param.height > 0) {
                param.height = (int) (param.height * scale);
            }

            param.leftMargin = (int) (param.leftMargin * scale);
            param.rightMargin = (int) (param.rightMargin * scale);
            param.topMargin = (int) (param.topMargin * scale);
            param.bottomMargin = (int) (param.bottomMargin * scale);
            // Tag "margin" sets all four margins to 0 after scaling, overriding the layout's
            // margins.
            if (oneView.getTag() != null && oneView.getTag().equals("margin")) {
                param.leftMargin = 0;
                param.rightMargin = 0;
                param.topMargin = 0;
                param.bottomMargin = 0;
            }
            oneView.setLayoutParams(param);
        } else if (oneView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) oneView.getLayoutParams();

            if (param.width > 0) {
                param.width = (int) (param.width * scale);
            }

            if (param.height > 0) {
                param.height = (int) (param.height * scale);
            }

            param.leftMargin = (int) (param.leftMargin * scale);
            param.rightMargin = (int) (param.rightMargin * scale);
            param.topMargin = (int) (param.topMargin * scale);
            param.bottomMargin = (int) (param.bottomMargin * scale);
            if (oneView.getTag() != null && oneView.getTag().equals("margin")) {
                param.leftMargin = 0;
                param.rightMargin = 0;
                param.topMargin = 0;
                param.bottomMargin = 0;
            }
            oneView.setLayoutParams(param);
        } else if (oneView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) oneView.getLayoutParams();

            if (param.width > 0) {
                param.width = (int) (param.width * scale);
            }

            if (param.height > 0) {
                param.height = (int) (param.height * scale);
            }

            param.leftMargin = (int) (param.leftMargin * scale);
            param.rightMargin = (int) (param.rightMargin * scale);
            param.topMargin = (int) (param.topMargin * scale);
            param.bottomMargin = (int) (param.bottomMargin * scale);
            if (oneView.getTag() != null && oneView.getTag().equals("margin")) {
                param.leftMargin = 0;
                param.rightMargin = 0;
                param.topMargin = 0;
                param.bottomMargin = 0;
            }
            oneView.setLayoutParams(param);
        } else if (oneView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) oneView.getLayoutParams();

            if (param.width > 0) {
                param.width = (int) (param.width * scale);
            }

            if (param.height > 0) {
                param.height = (int) (param.height * scale);
            }

            param.leftMargin = (int) (param.leftMargin * scale);
            param.rightMargin = (int) (param.rightMargin * scale);
            param.topMargin = (int) (param.topMargin * scale);
            param.bottomMargin = (int) (param.bottomMargin * scale);
            if (oneView.getTag() != null && oneView.getTag().equals("margin")) {
                param.leftMargin = 0;
                param.rightMargin = 0;
                param.topMargin = 0;
                param.bottomMargin = 0;
            }
            oneView.setLayoutParams(param);

            //高度的处理
            if (oneView instanceof TextView) {
                TextView tv = (TextView) oneView;
                tv.setMaxHeight((int) (tv.getHeight() * scale));
            }

        } else if (oneView.getLayoutParams() instanceof AbsListView.LayoutParams) {
            // AbsListView.LayoutParams has no margins, so only width and height change here.
            AbsListView.LayoutParams param = (AbsListView.LayoutParams) oneView.getLayoutParams();

            if (param.width > 0) {
                param.width = (int) (param.width * scale);
            }

            if (param.height > 0) {
                param.height = (int) (param.height * scale);
            }

            oneView.setLayoutParams(param);
        } else if (oneView.getLayoutParams() instanceof RecyclerView.LayoutParams) {
            // Margins are scaled here, but the "margin" tag is not checked for this params type.
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) oneView.getLayoutParams();

            if (param.width > 0) {
                param.width = (int) (param.width * scale);
            }

            if (param.height > 0) {
                param.height = (int) (param.height * scale);
            }

            param.leftMargin = (int) (param.leftMargin * scale);
            param.rightMargin = (int) (param.rightMargin * scale);
            param.topMargin = (int) (param.topMargin * scale);
            param.bottomMargin = (int) (param.bottomMargin * scale);

            oneView.setLayoutParams(param);
        }

        // 上下左右的padding值
        int px_padding_top = (int) (oneView.getPaddingTop() * scale);
        int px_padding_bottom = (int) (oneView.getPaddingBottom() * scale);
        int px_padding_left = (int) (oneView.getPaddingLeft() * scale);
        int px_padding_right = (int) (oneView.getPaddingRight() * scale);
        // Tag "padding" clears all padding instead of scaling it; a view holds one tag, so it can
        // opt out of margins or padding but not both.
        if (oneView.getTag() != null && oneView.getTag().equals("padding")) {
            oneView.setPadding(0, 0, 0, 0);
        } else {
            oneView.setPadding(px_padding_left, px_padding_top, px_padding_right,
                    px_padding_bottom);
        }

        // 字体大小的设置
        if (oneView instanceof TextView) {
            TextView tv = (TextView) oneView;
            // getTextSize is already in pixels. For example, 24 px at scale 0.889 becomes about
            // 21.3 px.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);// 以像素为单位
        }

        // 列表视图的分隔栏高度
        if (oneView instanceof ListView) {
            ListView lv = (ListView) oneView;
            // Divider height is truncated, e.g. 3 px at scale 0.889 becomes 2.
            lv.setDividerHeight((int) (lv.getDividerHeight() * scale));
        }

    }

}
