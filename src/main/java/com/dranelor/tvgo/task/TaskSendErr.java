/*
 * Background task that reads the stored crash logs and, if there are any, posts them with the
 * user's uuid to the error-upload URL. It is its own DataCallback: the logs are deleted only after
 * DataLoader reports success, and any error leaves them in place for a later run.
 */
package com.dranelor.tvgo.task;

import com.dranelor.tvgo.api.RequestBuilder;
import com.dranelor.tvgo.app.SessionContext;
import com.dranelor.tvgo.constants.NetURL;
import com.dranelor.tvgo.utils.LogsFile;
import com.bramezo.sdk.app.AppContext;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.net.executor.TaskBasic;

/**
 * 上传保存的崩溃日志，服务器收到后删除
 */
public class TaskSendErr extends TaskBasic<Void> implements DataCallback {

    @Override
    public Void execute() {
        String logs = new LogsFile(AppContext.mMainContext).readLogs();
        // Null means no logs are stored, and no request is sent.
        if (logs != null) {
            RequestBuilder builder = RequestBuilder.create(NetURL.URL_Err_Upload);
            builder.addParam("uuid", SessionContext.getUserUuid())
                    .addParam("content", logs);
            ResponseData data = builder.build();
            // DataLoader copies the flag onto the result, so callbacks can match it.
            data.flag = 1;
            // loadData only queues the call, so execute returns before the upload finishes; the
            // callbacks arrive later on the main thread.
            DataLoader.getInstance().loadData(this, data);
        }
        return null;
    }

    @Override
    public void preExecute(ResponseData request) {

    }

    @Override
    public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
        // Runs on the main thread only after DataLoader has reported success.
        new LogsFile(AppContext.mMainContext).deleteLogs();
    }

    @Override
    public void notifyError(ResponseData request, ResponseData response, Exception e) {

    }
}
