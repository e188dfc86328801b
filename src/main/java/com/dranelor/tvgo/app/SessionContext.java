/*
 * Keeps the current UserInfo in memory and a JSON copy in SharedPreferences under Const.USER_INFO.
 * The first read loads it from storage and later reads use the cached object.
 */
package com.dranelor.tvgo.app;

import com.alibaba.fastjson.JSON;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.dranelor.tvgo.bean.UserInfo;
import com.dranelor.tvgo.constants.Const;

/**
 * 当前用户信息，保存在本地(USER_INFO)
 */
public class SessionContext {
    private static UserInfo userInfo;

    public static void setUserInfo(UserInfo info) {
        userInfo = info;
        // The cache and the stored copy are updated together, so a later process start reads the
        // same user back.
        SharedPreferenceUtil.getInstance().setString(Const.USER_INFO, JSON.toJSONString(info));
    }

    private static UserInfo getUserInfo() {
        if (userInfo == null)
            userInfo = JSON.parseObject(SharedPreferenceUtil.getInstance().getString(Const.USER_INFO), UserInfo.class);
        return userInfo;
    }

    public static String getUserUuid() {
        UserInfo info = getUserInfo();
        return info == null ? null : info.uuid;
    }

    /**
     * 请求头中的ClientId：用户uuid，注册前为空
     */
    public static String getClientId() {
        String uuid = getUserUuid();
        // Returns an empty string rather than null before any user is set.
        return uuid == null ? "" : uuid;
    }
}
