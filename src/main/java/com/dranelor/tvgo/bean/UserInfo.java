/*
 * Holds only the uuid, which SessionContext stores and returns.
 */
package com.dranelor.tvgo.bean;

/**
 * 注册返回的用户信息
 */
public class UserInfo {
    public String uuid;
}
