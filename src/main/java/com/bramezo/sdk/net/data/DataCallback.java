/*
 * DataLoader posts these calls to the main looper: preExecute once the call is queued, then
 * notifyMessage or notifyError; an exception thrown by notifyMessage is passed on to notifyError.
 */
package com.bramezo.sdk.net.data;

import com.bramezo.sdk.net.bean.ResponseData;

/**
 * 请求回调，均在主线程
 */
public interface DataCallback {
    void preExecute(ResponseData request);

    void notifyMessage(ResponseData request, ResponseData result) throws Exception;

    void notifyError(ResponseData request, ResponseData result, Exception error);
}
