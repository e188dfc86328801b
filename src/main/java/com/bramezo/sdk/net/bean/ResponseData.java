/*
 * One mutable object carries both a request's inputs and its result; DataLoader copies path, type,
 * flag and isAnalyze from the request onto the result.
 */
package com.bramezo.sdk.net.bean;

import java.util.Map;

/**
 * 请求与结果的数据
 */
public class ResponseData {
    public Map<String, Object> header;
    //请求参数；结果中为返回的data(isAnalyze为false时为原始字节)
    public Object data;
    public String path;
    public String type;
    public int flag;
    //是否按 {status, message, data} 解析返回
    public boolean isAnalyze = true;
}
