/*
 * Update screen opened by ActLoading with the server's version data as JSON in the "version"
 * extra. The update button's own text acts as its state: update or retry starts a download through
 * DownLoader, download progress is written onto the button, and at 100% it becomes install and
 * launches the package installer. Versions with forceUpdate 1 keep cancel hidden and make back
 * exit the app; with forceUpdate 0 the cancel button is shown and opens ActMain.
 */
package com.dranelor.tvgo.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.bean.VersionBean;
import com.bramezo.sdk.app.ActivityManager;
import com.bramezo.sdk.net.down.DownCallback;
import com.bramezo.sdk.net.down.DownLoader;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.ui.base.BaseActivity;
import com.bramezo.ui.dialog.CustomToast;

import java.io.File;

public class ActUpdate extends BaseActivity implements DownCallback {
    TextView tvUpdate;
    TextView tvCancel;
    TextView tvContent;

    private VersionBean version;
    private File mDownloadFile = null;

    String sDownloadFail;
    String sDownloading;
    String sUpdate;
    String sRetry;
    String sInstall;

    private static final int REQUEST_CODE_INSTALL_PERMISS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_update);
        ButterKnife.bind(this);
        // initParams must run after the views are bound, because dealIntent writes the description
        // into tvContent.
        scaleViews();
        initParams();
        initViews();
    }

    @Override
    protected void initParams() {
        dealIntent();
    }

    @Override
    protected void initViews() {
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvUpdate.requestFocus();
    }

    @Override
    protected void dealIntent() {
        String versionStr = getIntent().getStringExtra("version");
        version = JSON.parseObject(versionStr, VersionBean.class);
        tvContent.setText(version.desc);
        // Cancel is only made visible here, when forceUpdate is 0.
        if (version.forceUpdate == 0) {
            tvCancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_btn:
                // Cancel is hidden once an update starts and is not shown again on this screen.
                tvCancel.setVisibility(View.GONE);
                update();
                break;
            case R.id.cancle_btn:
                startActivity(new Intent(mContext, ActMain.class));
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with forceUpdate 0 closes this screen without opening ActMain; with 1 it exits the
        // app; any other value just consumes the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (version.forceUpdate == 0) {
                finish();
            } else if (version.forceUpdate == 1) {
                ActivityManager.getInstance().AppExit(this);
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            //处理更新
            update();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void update() {
        // Compares the button text with strings bound by the view binding; during a download the
        // text is the progress tip, so neither branch runs and repeated presses do nothing.
        if (tvUpdate.getText().toString().equals(sUpdate) || tvUpdate.getText().toString().equals(sRetry)) {
            tvUpdate.setEnabled(false);
            downloadApk();
        } else if (tvUpdate.getText().toString().equals(sInstall)) {
            installApk();
        }
    }

    private void installApk() {
        // A missing file starts a fresh download instead of installing.
        if (mDownloadFile == null || !mDownloadFile.exists()) {
            CustomToast.show(getString(R.string.update_apk_not_exit), Toast.LENGTH_LONG);
            downloadApk();
        } else {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            // Android N and above need a FileProvider content URI with read permission granted; O
            // and above must also allow installs from this app; older versions use a plain file
            // URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    if(!mContext.getPackageManager().canRequestPackageInstalls()){
                        // Sends the user to settings; onActivityResult retries the install only
                        // when it returns RESULT_OK.
                        startInstallPermissionSettingActivity();
                        return;
                    }
                }
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkUri = FileProvider.getUriForFile(this, "com.dranelor.tvgo.fileProvider", mDownloadFile);
                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                installIntent.setDataAndType(Uri.fromFile(mDownloadFile), "application/vnd.android.package-archive");
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(installIntent);
        }
    }

    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CODE_INSTALL_PERMISS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_INSTALL_PERMISS:
                if (resultCode == RESULT_OK) {
                    installApk();
                }
                break;
        }
    }

    private void downloadApk() {
        if (DownLoader.getInstance().isHasTask(requestID)) return;
        String path = MDMUtils.getExternalFilesDir("updates");
        // The file name is appended directly to the returned directory string, e.g. version "54"
        // gives that string followed by TVGO54.apk.
        String target = path + "TVGO" + version.version + ".apk";
        mDownloadFile = new File(target);
        // Any earlier request for this URL is cleared first; the URL is also passed as the
        // download tag.
        DownLoader.getInstance().clearRequest(version.url);
        requestID = DownLoader.getInstance().downData(this, version.url, mDownloadFile.getAbsolutePath(), version.url);
        tvUpdate.setText(getString(R.string.upgrade_progress_tip, "0%"));
    }

    // 下载回调
    @Override
    public void down(String url, String filePath, String tag, int state, int progress, long totalSize, long currentSize) {
        // State 0 is ignored, 1 reports progress and 2 reports failure.
        switch (state) {
            case 0:
                break;
            case 1:
                // 下载进度
                tvUpdate.setText(getString(R.string.upgrade_progress_tip, progress + "%"));
                // At 100% the button switches to install and installation starts right away.
                if (progress == 100) {
                    tvUpdate.setText(R.string.install);
                    tvUpdate.setEnabled(true);
                    installApk();
                }
                break;
            case 2:
                // 下载失败
                CustomToast.show(getString(R.string.download_fail), Toast.LENGTH_LONG);
                // Clearing the request lets the next downloadApk pass its isHasTask check, and the
                // retry text makes update() accept a press again.
                DownLoader.getInstance().clearRequest(requestID);
                tvUpdate.setText(R.string.retry);
                tvUpdate.setEnabled(true);
                break;
        }
    }
}
