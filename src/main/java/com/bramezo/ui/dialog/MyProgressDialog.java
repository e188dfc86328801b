/*
 * Shows a modal progress dialog with an image that spins using a loaded animation, which is
 * started on window focus changes and cleared on dismiss.
 */
package com.bramezo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dranelor.tvgo.R;

public class MyProgressDialog extends Dialog{
	private Context mContext = null;
	private View view = null;
	private ImageView mImageView = null;
	private Animation anim = null; 
	
	public MyProgressDialog(Context context) {
		super(context,R.style.dialog_progress);
		mContext = context;
		LayoutInflater mInflater = (LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mInflater.inflate(R.layout.dialog_public_progress, null);
		mImageView = view.findViewById(R.id.progress_dialog_img);
		anim = AnimationUtils.loadAnimation(mContext, R.anim.progressbar);
		// Only outside touches are blocked; the back key can still cancel, since setCancelable is
		// left at its default.
		setCanceledOnTouchOutside(false);
		setContentView(view);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// This runs on every focus change, including focus loss, and restarts the animation once
		// the window exists.
		mImageView.startAnimation(anim);
	}
	@Override
	public void show() {
		super.show();
	}
	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the animation stops the spin, so the next show begins from a fresh start.
		mImageView.clearAnimation();
	}
}
