/*
 * Makes every screen a full-screen, landscape window that keeps the display on and is registered
 * with ActivityManager. It also runs a fixed startup sequence whenever a subclass sets its content
 * view. Subclasses call setContentView from onCreate, which binds views, scales them, then calls
 * initInject, initView and initData in that order. Each activity shares one progress dialog
 * through showProgress and dismissDialog.
 */
package com.dranelor.tvgo.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.dranelor.tvgo.utils.ActivityManager;
import com.dranelor.tvgo.utils.ViewReset;
import com.dranelor.tvgo.widget.DialogProgress;

public abstract class BaseActivity extends AppCompatActivity {
	private DialogProgress dialogProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, so this runs here, ahead of
		// the subclass's setContentView call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ActivityManager.add(this);
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		super.setContentView(layoutResID);
		// Binding comes first so the views that initView and initData use are already assigned.
		ButterKnife.bind(this);
		scaleViews();
		initInject();
		initView();
		initData();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		ButterKnife.bind(this);
		scaleViews();
		initInject();
		initView();
		initData();
	}

	/**
	 * Empty hook that runs before initView; a subclass overrides it when it needs setup before its
	 * views are initialised.
	 */
	public void initInject() {
	}

	public abstract void initView();

	public abstract void initData();

	public void showProgress() {
		// A second call while a dialog exists does nothing; dismissDialog clears the reference so
		// the next call builds a fresh dialog.
		if (dialogProgress == null) {
			dialogProgress = new DialogProgress(this);
			dialogProgress.show();
		}
	}

	public void dismissDialog() {
		if (dialogProgress != null && dialogProgress.isShowing()) {
			dialogProgress.dismiss();
			dialogProgress = null;
		}
	}

	public void scaleViews() {
		// ViewReset is first given this activity, then every view under the content root is
		// resized.
		ViewReset.setParams(this, ViewReset.SCALE_WIDTH);
		ViewReset.setViewsSize(getWindow().getDecorView().findViewById(android.R.id.content));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from ActivityManager, matching the add in onCreate.
		ActivityManager.remove(this);
	}
}
