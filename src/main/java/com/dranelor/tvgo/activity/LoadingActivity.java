/*
 * Registers the device with a remote auth service at launch and retries until it gets a usable
 * answer. It then opens either the update screen or the main screen. The network call runs on
 * OkHttp's worker thread and only posts Flag_DeviceLogin messages. The handler, on the main
 * thread, parses the reply, stores the returned uuid in UserSession and compares the server
 * version with the installed one. Delayed retries stay queued on the handler, so onDestroy clears
 * them.
 */
package com.dranelor.tvgo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.bean.TvResponse;
import com.dranelor.tvgo.bean.VersionBean;
import com.dranelor.tvgo.cons.UserSession;
import com.dranelor.tvgo.mail.SendMail;
import com.dranelor.tvgo.utils.LogSwitch;
import com.dranelor.tvgo.utils.UtilsBase;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoadingActivity extends BaseActivity {
    private static final String TAG = "LoadingActivity";
    private static final int Flag_DeviceLogin = 1;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_loading);
        // Runs on its own thread so sending does not hold up onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new SendMail(context).sendException();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending 3-second retries so no new registration starts after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initView() {
        // initView runs before initData, so the dialog is already up when the first request goes
        // out; it is closed only on a successful reply.
        showProgress();
    }

    @Override
    public void initData() {
        registDevice();
    }

    private void registDevice() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder().url("http://service.example/system/auth");
        UtilsBase utils = new UtilsBase();
        // All values go as form fields; appVersion takes element 0 of the array from getVertion,
        // and the channel name is used both inside name, as brand(channel), and as operator.
        RequestBody body = new FormBody.Builder()
                .add("mac", utils.getMacAddress(getApplication()))
                .add("imei", utils.getDeviceIMEI(context))
                .add("imsi", utils.getDeviceIMSI(context))
                .add("brand", Build.BRAND)
                .add("model", Build.MODEL)
                .add("stbVersion", Build.VERSION.RELEASE)
                .add("appVersion", utils.getVertion(context)[0])
                .add("name", Build.BRAND + "(" + utils.getChannelName(context) + ")")
                .add("type", "0")
                .add("operator", utils.getChannelName(context))
                .build();
        requestBuilder.post(body);
        okHttpClient.newCall(requestBuilder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure waits 3000 ms and posts a message with no obj, which the
                // handler treats as a request to call registDevice again.
                handler.sendEmptyMessageDelayed(Flag_DeviceLogin, 3000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                ResponseBody responseBody = response.body();
                msg.what = Flag_DeviceLogin;
                // A reply without a body leaves obj null, which leads to an immediate new
                // registration.
                if (responseBody != null)
                    msg.obj = responseBody.string();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Created with the activity on the main thread, so messages sent from the OkHttp callback are
     * handled on the UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // isDestroyed stops a late reply from starting another activity after this one has
            // finished.
            if (msg.what == Flag_DeviceLogin && !isDestroyed()) {
                if (msg.obj == null)
                    registDevice();
                else {
                    LogSwitch.d(TAG, "auth response-->" + msg.obj.toString());
                    //判断是否是升级版本
                    TvResponse<VersionBean> tvResponse = JSONObject.parseObject(msg.obj.toString(), new TypeReference<TvResponse<VersionBean>>() {
                    });
                    // A bad status or missing data schedules an empty retry message; it arrives
                    // with obj null and so calls registDevice.
                    if (tvResponse.status != 0 || tvResponse.data == null) {//注册失败，3秒后重试
                        handler.sendEmptyMessageDelayed(Flag_DeviceLogin, 3000);
                        return false;
                    }
                    dismissDialog();
                    UserSession.getInstance().setUuid(tvResponse.data.uuid + "");
                    String vers = tvResponse.data.version;
                    int verCode = new UtilsBase().getVertionCode(context);
                    // The update screen opens only for a non-empty, all-digit server version above
                    // the installed code. For example, server "12" with installed 10 opens
                    // UpdateActivity, while "1.2" goes straight to MainActivity.
                    if (!TextUtils.isEmpty(vers) && TextUtils.isDigitsOnly(vers) && verCode < Integer.valueOf(vers)) {
                        Intent i = new Intent(LoadingActivity.this, UpdateActivity.class);
                        // The whole data object goes along as JSON; UpdateActivity reads it back
                        // from the Activity_Intent extra.
                        i.putExtra("Activity_Intent", JSON.toJSONString(tvResponse.data));
                        startActivity(i);
                    } else {
                        Intent i = new Intent(LoadingActivity.this, MainActivity.class);
                        startActivity(i);
                    }
                    // Finishing here keeps the loading screen out of the back stack in both
                    // branches.
                    finish();
                }
            }
            return false;
        }
    });
}
