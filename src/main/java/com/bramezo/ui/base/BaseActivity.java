/*
 * Common base for screens. It sets a full-screen, title-less landscape window, registers each
 * activity with utils.ActivityManager from creation to destruction, and offers view scaling, a
 * keep-screen-on flag, a progress dialog and toasts. It also runs a runtime-permission flow for
 * phone state and external storage. A *WithCheck call either goes ahead at once when the
 * permission is granted or asks the system. onRequestPermissionsResult then sends the answer to
 * the matching hook, and subclasses override the empty hooks they need.
 */
package com.bramezo.ui.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bramezo.ui.dialog.CustomToast;
import com.bramezo.ui.dialog.MyProgressDialog;
import com.dranelor.tvgo.utils.ActivityManager;
import com.dranelor.tvgo.utils.ViewReset;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The request codes tie a permission answer back to the permission asked, so they must stay
     * distinct.
     */
    private static final int REQUEST_READ_PHONE_STATE = 1;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected String requestID;
    private MyProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Window features must be requested before any content view is set, so subclasses call
        // setContentView only after this super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registration here and removal in onDestroy keep the utils.ActivityManager list in step
        // with live activities.
        ActivityManager.add(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window is destroyed, which avoids a leaked-window
        // error.
        removeProgressDialog();
        super.onDestroy();
        ActivityManager.remove(this);
    }

    protected void initViews() {
    }

    protected void initParams() {
    }

    protected void dealIntent() {
    }

    @Override
    public void onClick(View v) {
    }

    public void scaleViews() {
        // Sets the scale from this activity, then resizes the content view tree, so it must run
        // after setContentView.
        ViewReset.setParams(this, ViewReset.SCALE_WIDTH);
        ViewReset.setViewsSize(getWindow().getDecorView().findViewById(android.R.id.content));
    }

    //保持屏幕常亮
    public void setScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void showProgressDialog(String msg) {
        // A finishing activity cannot show a dialog, so the call is dropped.
        if (isFinishing())
            return;
        // One dialog is created and reused; a call made while it is showing does nothing.
        if (progressDialog == null)
            progressDialog = new MyProgressDialog(this);
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public void removeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void showMessage(String msg, int duration) {
        CustomToast.show(msg, duration);
    }

    ////////////////////////////////////////////运行时权限
    public void readPhoneStateWithCheck() {
        if (checkPermission(Manifest.permission.READ_PHONE_STATE, REQUEST_READ_PHONE_STATE))
            readPhoneState();
    }

    public void writeExtenalStorageWithCheck() {
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_WRITE_EXTERNAL_STORAGE))
            writeExtenalStorage();
    }

    /**
     * 已授权返回true；否则申请权限，结果在onRequestPermissionsResult
     */
    private boolean checkPermission(String permission, int requestCode) {
        // A granted permission returns true so the caller runs the action at once.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the system sends when the request is interrupted, counts as
        // denied; only the first entry is read because each request asks for one permission.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Other request codes fall through with no hook called.
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            if (granted)
                readPhoneState();
            else
                deniedReadPhoneState();
        } else if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (granted)
                writeExtenalStorage();
            else
                deniedWriteExtenalStorage();
        }
    }

    /**
     * Hooks run after a granted or denied answer; the defaults do nothing.
     */
    public void readPhoneState() {
    }

    public void deniedReadPhoneState() {
    }

    public void writeExtenalStorage() {
    }

    public void deniedWriteExtenalStorage() {
    }
}
