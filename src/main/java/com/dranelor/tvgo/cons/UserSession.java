/*
 * Process-wide holder for the device uuid. Access goes through a lazily created singleton, and
 * getInstance is synchronized so concurrent first calls cannot create two instances.
 */
package com.dranelor.tvgo.cons;

/**
 * GO项目的用户全局变量
 */
public class UserSession {

    private static UserSession mInstance;
    /**
     * 设备uuid
     */
    private String uuid;

    //把构造方法私有化，只能采用单例模式获取对象
    private UserSession() {
    }

    /**
     * 获取单例对象;线程安全
     * @return
     */
    public static synchronized UserSession getInstance() {
        if (mInstance == null) {
            mInstance = new UserSession();
        }
        return mInstance;
    }

    /**
     * 设备uuid的set
     * @param uuid
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * 设备uuid的get
     * @return
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * 释放资源
     */
    public void release() {
        if (mInstance != null) {
            // After release, the next getInstance call builds a new instance whose uuid is null,
            // while callers still holding the old reference keep its value.
            mInstance = null;
        }
    }
}
