/*
 * A dialog that shows one image from its layout and plays a resource-loaded animation on it. The
 * animation starts on window focus changes and is cleared when the dialog is dismissed.
 */
package com.dranelor.tvgo.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dranelor.tvgo.R;

public class DialogProgress extends Dialog {

    private ImageView iv;
    private Animation animation;

    public DialogProgress(@NonNull Context context) {
        // Without an explicit theme, the dialog uses the dialogNoback style.
        this(context, R.style.dialogNoback);
    }

    public DialogProgress(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        // Inflating with a null parent means the layout root's own layout params are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        setContentView(view);
        iv = view.findViewById(R.id.progress_dialog_img);
        animation = AnimationUtils.loadAnimation(context, R.anim.progressbar);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs whether hasFocus is true or false, so each focus change restarts the animation
        // from its beginning.
        iv.startAnimation(animation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the animation after dismissing stops it from continuing on the detached image.
        iv.clearAnimation();
    }
}
