/*
 * Reports a payment event for a channel. execute() posts the user uuid, channelId and status to
 * the pay-log endpoint through DataLoader and returns immediately. The response and any error are
 * both ignored.
 */
package com.dranelor.tvgo.task;

import com.dranelor.tvgo.api.RequestBuilder;
import com.dranelor.tvgo.app.SessionContext;
import com.dranelor.tvgo.constants.NetURL;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.net.executor.TaskBasic;

public class TaskSendPayLog extends TaskBasic<Void> implements DataCallback {

    private int channelId;
    private int status;

    /**
     * channelId is unboxed into an int, so passing null throws NullPointerException here.
     */
    public TaskSendPayLog(Integer channelId,int status) {
        this.channelId = channelId;
        this.status = status;
    }

    @Override
    public Void execute() {
        RequestBuilder builder = RequestBuilder.create(NetURL.URL_LOG_PAY);
        builder.addParam("uuid", SessionContext.getUserUuid())
                .addParam("channelId", channelId)
                .addParam("status", status);
        ResponseData data = builder.build();
        // The flag is set on the request, but this task's own callbacks never read it.
        data.flag = 1;
        DataLoader.getInstance().loadData(this, data);
        return null;
    }

    @Override
    public void preExecute(ResponseData request) {

    }

    @Override
    public void notifyMessage(ResponseData request, ResponseData response) throws Exception {

    }

    @Override
    public void notifyError(ResponseData request, ResponseData response, Exception e) {

    }
}
