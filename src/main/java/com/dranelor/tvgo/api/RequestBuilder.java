/*
 * Collects headers and JSON body parameters for one API call and packs them with the path and
 * request type into a ResponseData. The constructor sets the standard headers: os, app version,
 * gzip content encoding and the session's client id. Parameters are then added by chaining, and
 * build is called last.
 */
package com.dranelor.tvgo.api;

import com.alibaba.fastjson.JSONObject;
import com.dranelor.tvgo.app.SessionContext;
import com.bramezo.sdk.app.AppContext;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.util.DeviceUtil;
import com.bramezo.sdk.util.MDMUtils;

import java.util.HashMap;
import java.util.Map;

public class RequestBuilder {
    private Map<String, Object> header = new HashMap<>();
    private JSONObject mJson = new JSONObject();
    private String path;
    private String type;

    private RequestBuilder(String path, boolean isEncrypt) {
        this.path = path;
        // Headers live in a HashMap, so a later addHeader with the same key replaces these
        // defaults.
        addHeader("os", "0");
        addHeader("av", MDMUtils.getVersion(AppContext.mMainContext, AppContext.mMainContext.getPackageName()));
        addHeader("Content-Encoding", "gzip");
        addHeader("ClientId", SessionContext.getClientId());
    }

    public static RequestBuilder create(String path, boolean isEncrypt) {
        return new RequestBuilder(path, isEncrypt);
    }

    public static RequestBuilder create(String path) {
        return new RequestBuilder(path, true);
    }

    private RequestBuilder addHeaderToken(String token) {
        return addHeader("Authorization", token);
    }

    public RequestBuilder addHeader(String key, Object value) {
        header.put(key, value);
        return this;
    }

    public RequestBuilder addParam(String key, Object value) {
        mJson.put(key, value);
        return this;
    }

    /**
     * Copies each key of params into the body, replacing any value already set under the same key;
     * null adds nothing.
     */
    public RequestBuilder addParams(JSONObject params) {
        if (params != null) {
            for (String key : params.keySet())
                mJson.put(key, params.get(key));
        }
        return this;
    }

    public RequestBuilder addParamsPgae(int startIndex) {
        // Default page size is 15 items.
        return addParamsPgae(startIndex, 15);
    }

    public RequestBuilder addParamsPgae(int startIndex, int pageSize) {
        mJson.put("startIndex", startIndex);
        mJson.put("pageSize", pageSize);
        return this;
    }

    public RequestBuilder addParamsIMEI() {
        // The imei value is the device IMEI with the Wi-Fi MAC appended directly, with no
        // separator.
        mJson.put("imei", MDMUtils.getIMEI(AppContext.mMainContext) + DeviceUtil.getWifiMac(AppContext.mMainContext));
        return this;
    }

    public ResponseData build() {
        return build(InfoType.POST_REQUEST);
    }

    /**
     * The ResponseData gets this builder's own header map and JSON object, not copies, so later
     * add calls on the builder also change a result already built. A null type falls back to
     * POST_REQUEST.
     */
    public synchronized ResponseData build(InfoType type) {
        ResponseData responseData = new ResponseData();
        responseData.header = header;
        responseData.data = mJson;
        responseData.path = path;
        responseData.type = type == null ? InfoType.POST_REQUEST.toString() : type.toString();
        return responseData;
    }
}
