/*
 * Splash screen that runs startup: once the window attaches it checks phone-state permission, then
 * storage permission, and with both granted it either checks a region limit first (channel
 * "555555") or goes straight to device registration. Requests go through DataLoader with this
 * activity as the callback, and each carries a flag so that notifyMessage and notifyError can tell
 * which step answered. A failed step is retried through the handler after three seconds. A
 * successful registration stores the uuid and free time, then opens ActUpdate for a newer version,
 * or opens ActMain no sooner than three seconds after start_time, waiting for billing first where
 * needed.
 */
package com.dranelor.tvgo.act;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.api.RequestBuilder;
import com.dranelor.tvgo.app.SessionContext;
import com.dranelor.tvgo.bean.UserInfo;
import com.dranelor.tvgo.bean.VersionBean;
import com.dranelor.tvgo.billing.BillingManager;
import com.dranelor.tvgo.billing.BillingUpdatesListener;
import com.dranelor.tvgo.constants.Const;
import com.dranelor.tvgo.constants.NetURL;
import com.dranelor.tvgo.task.TaskGetNetWorkIP;
import com.dranelor.tvgo.task.TaskSendErr;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.net.executor.TaskUtil;
import com.bramezo.sdk.util.DeviceUtil;
import com.bramezo.sdk.util.FileUtils;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.ui.base.BaseActivity;

public class ActLoading extends BaseActivity implements DataCallback {

    /**
     * Read from the manifest metadata in initViews; it picks the startup path and is sent as
     * operatorCode and inside the device name.
     */
    private String channelName;
    ImageView ivSplashBg;
    /**
     * Message codes for the handler: the two reload codes are posted by notifyError, and
     * Start_To_Main is posted by startMain.
     */
    private static final int Reload_Regist_Device = 1;
    private static final int Start_To_Main = 2;
    private static final int Reload_Limited_Check = 3;
    /**
     * Milliseconds when the first request was sent; startMain measures the three-second minimum
     * splash time from here.
     */
    private long start_time;
    /**
     * Runs on the main thread; messages that arrive after finish() are dropped, so a delayed retry
     * or start cannot act on a closed screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case Reload_Regist_Device:
                    registDevice();
                    break;
                case Start_To_Main:
                    startActivity(new Intent(mContext, ActMain.class));
                    finish();
                    break;
                case Reload_Limited_Check:
                    checkLimited();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The IP lookup is submitted as a background task and startup does not wait for it.
        TaskUtil.submitTask(new TaskGetNetWorkIP());
        setContentView(R.layout.act_loading);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void initViews() {
        MDMUtils.initScreenSize(this);
        channelName = MDMUtils.getMetaData(this, "channel");
        // The channel is also persisted under "CHANNEL_NAME" for code that reads the shared
        // preferences.
        SharedPreferenceUtil.getInstance().setString("CHANNEL_NAME", channelName);
        ivSplashBg.setImageResource(R.mipmap.ic_splash_bg);
    }

    /**
     * Runs when phone-state permission is granted; startup then waits on the storage permission
     * check, so it only proceeds with both.
     */
    @Override
    public void readPhoneState() {
        //二次权限判断
        writeExtenalStorageWithCheck();

    }

    @Override
    public void deniedReadPhoneState() {
        finish();
    }

    @Override
    public void writeExtenalStorage() {
        // Only this channel runs the region check first; checkLimited calls registDevice itself
        // when the region passes.
        if ("555555".equals(channelName)) {
            checkLimited();
        } else {
            registDevice();
        }
        // Set only here, not on retries, so a slow or retried registration does not extend the
        // splash beyond the three seconds already counted.
        start_time = System.currentTimeMillis();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The permission chain starts on window attach rather than in onCreate.
        readPhoneStateWithCheck();
    }

    @Override
    public void deniedWriteExtenalStorage() {
        finish();
    }

    /**
     * 先获取用户uuid等信息
     */
    private void registDevice() {
        // Returns while the previous request is still running, so a retry posted by the handler
        // never stacks a second in-flight request.
        if (DataLoader.getInstance().isHasTask(requestID)) return;
        RequestBuilder builder = RequestBuilder.create(NetURL.URL_USER_AUTH);
        builder.addParam("mac", DeviceUtil.getMacAddress(mContext))
                .addParam("imei", DeviceUtil.getIMEI(mContext))
                .addParam("imsi", DeviceUtil.getIMSI(mContext))
                .addParam("brand", Build.BRAND)
                .addParam("model", Build.MODEL)
                .addParam("osVersion", Build.VERSION.RELEASE)
                .addParam("appVersion", MDMUtils.getVersion(mContext, mContext.getPackageName()))
                .addParam("name", Build.BRAND + "(" + channelName + ")")
                .addParam("type", "0")
                .addParam("operatorCode", channelName);
        ResponseData requestData = builder.build();
        // The flag routes the response back to the registration branch in notifyMessage and
        // notifyError.
        requestData.flag = Reload_Regist_Device;
        requestID = DataLoader.getInstance().loadData(this, requestData);
        showProgressDialog(null);
    }

    /**
     * 检查地区限制
     */
    private void checkLimited() {
        if (DataLoader.getInstance().isHasTask(requestID)) return;
        RequestBuilder builder = RequestBuilder.create(NetURL.URL_SYSTEM_LIMITED);
        ResponseData requestData = builder.build(InfoType.GET_REQUEST);
        // Flag 2 is what notifyMessage and notifyError match for the region check response.
        requestData.flag = 2;
        requestID = DataLoader.getInstance().loadData(this, requestData);
        showProgressDialog(null);
    }

    @Override
    public void preExecute(ResponseData request) {

    }

    @Override
    public void notifyError(ResponseData request, ResponseData result, Exception error) {
        // Each failed step reposts itself after 3000 ms with no retry limit; the progress dialog
        // is left showing in the meantime.
        if (request.flag == Reload_Regist_Device) {
            handler.sendEmptyMessageDelayed(Reload_Regist_Device, 3 * 1000);
        } else if (request.flag == 2) {
            handler.sendEmptyMessageDelayed(Reload_Limited_Check, 3 * 1000);
        }
    }

    @Override
    public void notifyMessage(ResponseData request, ResponseData result) throws Exception {
        if (request.flag == Reload_Regist_Device) {
            removeProgressDialog();
            // If parsing yields null, no screen is opened here and only the error-report task
            // below runs.
            VersionBean versionBean = JSONObject.parseObject(result.data.toString(), VersionBean.class);
            if (versionBean != null) {
                UserInfo userInfo = new UserInfo();
                userInfo.uuid = versionBean.uuid;
                SessionContext.setUserInfo(userInfo);
                // A zero freeTime is replaced by the default; the value is stored in milliseconds,
                // so 600 becomes 600000.
                if (versionBean.freeTime == 0) {
                    versionBean.freeTime = Const.Default_Free_Time;
                }
                SharedPreferenceUtil.getInstance().setLong("FREE_TIME", versionBean.freeTime * 1000);
                int versionCode = MDMUtils.getVersionCode(mContext, mContext.getPackageName());
                // Server version is compared numerically with the installed version code, e.g.
                // server "54" against installed 53 opens the update screen; an empty version skips
                // it.
                if (!TextUtils.isEmpty(versionBean.version) && versionCode < Integer.valueOf(versionBean.version)) {
                    Intent updateIntent = new Intent(mContext, ActUpdate.class);
                    updateIntent.putExtra("version", JSON.toJSONString(versionBean));
                    // Drops any pending start so ActMain cannot open on top of the update screen.
                    handler.removeMessages(Start_To_Main);
                    startActivity(updateIntent);
                    finish();
                } else {
                    // With no update due, old downloads under "updates" are cleared; ActUpdate
                    // saves its APKs there.
                    FileUtils.clearFileWithPath(MDMUtils.getExternalFilesDir("updates"));
                    if ("555555".equals(channelName)) {
                        // For this channel ActMain opens only after billing is connected, reusing
                        // an existing connection when there is one.
                        if (BillingManager.getInstance() != null && BillingManager.getInstance().isServiceConnected()) {
                            startMain();
                        } else {
                            initBillingManager();
                        }
                    } else {
                        startMain();
                    }
                }
            }
            // Submitted after every registration response, whether or not a bean was parsed.
            TaskUtil.submitTask(new TaskSendErr());
        } else if (request.flag == 2) {
            JSONObject jsonObject = JSON.parseObject(result.data.toString());
            // Only areaLimited equal to 1 blocks startup; a missing key or any other value
            // continues to registration.
            if (jsonObject.containsKey("areaLimited")) {
                if (jsonObject.getIntValue("areaLimited") == 1) {
                    showNotAreaLimitedDialog();
                } else {
                    registDevice();
                }
            } else {
                registDevice();
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so the exit button is the only way
     * out.
     */
    private void showNotAreaLimitedDialog() {
        if (isFinishing()) return;
        AlertDialog dialog = new AlertDialog.Builder(ActLoading.this)
                .setTitle(R.string.note)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.no_support_area)
                .setPositiveButton(R.string.exit, (dialogInterface, which) -> {
                    removeProgressDialog();
                    finish();
                })
                .setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * On error a non-cancelable dialog offers retry, which calls this method again; on connection
     * startMain runs.
     */
    private void initBillingManager() {
        showProgressDialog(null);
        BillingManager.init(this, new BillingUpdatesListener() {
            @Override
            public void onBillingError(String errMsg) {
                removeProgressDialog();
                LogUtil.d(TAG, errMsg);
                if (isFinishing()) return;
                AlertDialog dialog = new AlertDialog.Builder(ActLoading.this)
                        .setTitle(R.string.init_failed_title)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(R.string.init_failed_msg)
                        .setPositiveButton(R.string.retry, (dialogInterface, which) -> initBillingManager())
                        .setCancelable(false).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            @Override
            public void onServiceConnectionSuccess() {
                removeProgressDialog();
                startMain();
            }
        });
    }

    private void startMain() {
        // Remaining wait, e.g. start_time 10000 ms and now 11200 ms gives 1800 ms; past three
        // seconds it is clamped to 0.
        long diffTime = start_time + 3 * 1000 - System.currentTimeMillis();
        if (diffTime < 0) {
            diffTime = 0;
        }
        handler.sendEmptyMessageDelayed(Start_To_Main, diffTime);
    }

}
