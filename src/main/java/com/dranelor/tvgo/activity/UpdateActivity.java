/*
 * Shows the description of a newer app version, downloads its APK into the app's files directory
 * and hands it to the system installer. The update button's text doubles as the state of the flow:
 * update or retry starts downloadApk, while install reopens the installer. The OkHttp download
 * callback runs off the main thread and reports through handler messages, which change the button
 * on the UI thread. The downloaded file is kept in the file field for later install requests, and
 * forceUpdate from the version data decides whether the user may skip.
 */
package com.dranelor.tvgo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.bean.VersionBean;
import com.dranelor.tvgo.utils.ActivityManager;
import com.dranelor.tvgo.utils.LogSwitch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateActivity extends BaseActivity {
    private static final String TAG = "UpdateActivity";
    private Context context;
    private VersionBean version;

    @BindView(R.id.activity_update_textview_content)
    TextView tvContent;

    @BindView(R.id.activity_update_textview_update)
    TextView tvUpdate;

    @BindView(R.id.activity_update_textview_cancle)
    TextView tvCancel;

    @BindString(R.string.update)
    String sUpdate;

    @BindString(R.string.retry)
    String sRetry;

    @BindString(R.string.downloadfail)
    String sDownloadFail;

    @BindString(R.string.downloading)
    String sDownloading;

    @BindString(R.string.install)
    String sInstall;

    /**
     * Message codes for handler, sent from the download callback and from the key and click
     * handlers.
     */
    private final int Flag_BadNet = 1;
    private final int Flag_DownloadFail = 2;
    private final int Flag_Downloading = 3;
    private final int Flag_Downloaded = 4;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity's fragment manager is destroyed are only
            // logged, so no view is touched on a finished screen.
            if (((FragmentActivity) context).getSupportFragmentManager().isDestroyed()) {
                LogSwitch.e(TAG, "handleMessage", "页面已销毁!");
            } else {
                // Logs what masked to its low 16 bits in hex, plus obj when present.
                if (msg.obj == null)
                    LogSwitch.v(TAG, "msg.what=" + Integer.toHexString(msg.what & 0x0000FFFF));
                else
                    LogSwitch.v(TAG, "msg.what=" + Integer.toHexString(msg.what & 0x0000FFFF) + "\n" + msg.obj);
                switch (msg.what) {
                    // Both failure codes re-enable the button and set the retry text, which the
                    // key and click handlers treat like update, so the next press downloads again.
                    case Flag_BadNet:
                        tvUpdate.setEnabled(true);
                        tvUpdate.setText(R.string.retry);
                        break;

                    case Flag_DownloadFail:
                        tvUpdate.setEnabled(true);
                        tvUpdate.setText(R.string.retry);
                        break;

                    case Flag_Downloading:
                        // obj is the Long percent built in downloadApk; parsing its string gives
                        // the int shown in the label, e.g. 37 appears as (37%).
                        int download = Integer.parseInt(msg.obj.toString());
                        String text = "下载中(" + download + "%)";
                        tvUpdate.setText(text);
                        break;

                    case Flag_Downloaded:
                        tvUpdate.setEnabled(true);
                        tvUpdate.setText(sInstall);
                        // Stores the APK path on the button and switches its text to install, so a
                        // later press resends this same message.
                        tvUpdate.setTag(msg.obj);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        File file = new File(msg.obj.toString());
                        // The file sits in the app's private files directory; mode 644 makes it
                        // readable by other processes such as the installer, before the
                        // ACTION_VIEW intent with the APK MIME type starts.
                        String command = "chmod 644 " + file.toString();
                        Runtime runtime = Runtime.getRuntime();
                        try {
                            runtime.exec(command);
                            i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            context.startActivity(i);
                        } catch (IOException e) {
                            LogSwitch.e(TAG, "handler", e);
                        }
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_update);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void initView() {
        // Focus goes to the update button so a remote's Enter key lands on it from the start.
        tvUpdate.requestFocus();
    }

    @Override
    public void initData() {
        Intent i = getIntent();
        String s = i.getStringExtra("Activity_Intent");
        // Parses the JSON that LoadingActivity put into the Activity_Intent extra; forceUpdate 0
        // marks the update optional and shows the cancel button.
        version = JSON.parseObject(s, VersionBean.class);
        tvContent.setText(version.getDesc());
        if (version.forceUpdate == 0)
            tvCancel.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back closes only this screen for an optional update and exits the whole app for a
            // forced one; any other forceUpdate value just consumes the key.
            if (version.forceUpdate == 0)
                finish();
            else if (version.forceUpdate == 1) {
                ActivityManager.exitApplication();
            }
            return true;
        }
        // Enter repeats the update button's click logic, driven by its current text, and is always
        // consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (tvUpdate.getText().toString().equals(sUpdate) || tvUpdate.getText().toString().equals(sRetry)) {
                // Disabling the button blocks repeated starts until a failure or completion
                // message turns it back on.
                tvUpdate.setEnabled(false);
                downloadApk();
            } else {
                if (tvUpdate.getText().toString().equals(sInstall)) {
                    Message msg = new Message();
                    msg.obj = file.toString();
                    msg.what = Flag_Downloaded;
                    handler.sendMessage(msg);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.activity_update_textview_cancle, R.id.activity_update_textview_update})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_update_textview_cancle:
                startActivity(new Intent(UpdateActivity.this, MainActivity.class));
                finish();
                break;
            case R.id.activity_update_textview_update:
                // Cancel disappears on any press of update, so once a download begins the user
                // cannot skip to MainActivity from this screen's button.
                tvCancel.setVisibility(View.GONE);
                if (tvUpdate.getText().toString().equals(sUpdate) || tvUpdate.getText().toString().equals(sRetry)) {
                    tvUpdate.setEnabled(false);
                    downloadApk();
                } else {
                    if (tvUpdate.getText().toString().equals(sInstall)) {
                        Message msg = new Message();
                        msg.obj = file.toString();
                        msg.what = Flag_Downloaded;
                        handler.sendMessage(msg);
                    }
                }
                break;
        }
    }

    private void downloadApk() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(version.url).build();
        Call call = okHttpClient.newCall(request);
        final String mainPath = context.getFilesDir().toString();
        File mkdir = new File(mainPath);
        // The files directory must already exist; if it does not, the failure message is posted
        // and no request is sent.
        if (!mkdir.exists()) {
            handler.sendEmptyMessage(Flag_DownloadFail);
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(Flag_BadNet);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body == null) {
                    handler.sendEmptyMessage(Flag_DownloadFail);
                    return;
                }

                InputStream in = body.byteStream();
                // The file name is the url's last path segment including its slash; for a url
                // ending in /tv.apk the target is the files directory path followed by /tv.apk.
                file = new File(mainPath + version.url.substring(version.url.lastIndexOf("/"), version.url.length()));
                // Any earlier copy is deleted and a new empty file created; if either step fails,
                // the body is closed and a failure is reported.
                if (file.exists()) {
                    if (!file.delete()) {
                        body.close();
                        handler.sendEmptyMessage(Flag_DownloadFail);
                        return;
                    }
                }

                if (!file.createNewFile()) {
                    body.close();
                    handler.sendEmptyMessage(Flag_DownloadFail);
                    return;
                }

                FileOutputStream fos = new FileOutputStream(file);
                long contentLen = body.contentLength();
                // A length below 1 covers an unknown (-1) or empty body; both count as failure,
                // since the percentage needs the total as divisor.
                if (contentLen < 1) {
                    fos.close();
                    body.close();
                    handler.sendEmptyMessage(Flag_DownloadFail);
                    return;
                }
                long download = 0;
                byte[] dataBuffer = new byte[8192];
                int length;
                try {
                    while ((length = in.read(dataBuffer)) != -1) {
                        fos.write(dataBuffer, 0, length);
                        // Each chunk of up to 8192 bytes is followed by a 5 ms pause and a
                        // progress message.
                        Thread.sleep(5);
                        download += length;
                        Message msg = new Message();
                        msg.what = Flag_Downloading;
                        // 100L keeps the product in long range; e.g. 4096 of 8192 bytes gives 100
                        // * 4096 / 8192 = 50.
                        long percent = 100L * download / contentLen;
                        msg.obj = (percent < 0 ? -percent : percent);
                        handler.sendMessage(msg);
                    }
                    fos.flush();
                    fos.close();
                    in.close();
                    // The finished path is sent only after the loop ends without an exception, and
                    // that message triggers the install.
                    Message msg = new Message();
                    msg.what = Flag_Downloaded;
                    msg.obj = file.toString();
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    LogSwitch.e(TAG, "downloadApk", e);
                    handler.sendEmptyMessage(Flag_DownloadFail);
                } finally {
                    // Runs on success and on failure, so the output stream and body are closed on
                    // every path out of the loop.
                    fos.close();
                    body.close();
                }
            }
        });
    }

    /**
     * Written by the download callback thread and read by the Enter and click handlers when the
     * button shows install.
     */
    private File file;
}
