/*
 * Holds app-wide switches, keys for stored settings and default values. NET_WORK_TYPE is the key
 * under which TaskGetNetWorkIP stores its network code, and Default_Network_Type is the code it
 * stores when nothing matches.
 */
package com.dranelor.tvgo.constants;

public class Const {
    public static final boolean DEBUG = false;
    public static final boolean OPEN_ADS = true;
    public static final String VERSION_CODE = "VERSION_CODE";
    public static final String PAY_PURCHASE = "PAY_PURCHASE";
    public static final String FREE_TIME = "FREE_TIME";
    public static final String USER_INFO = "USER_INFO";
    public static final String CONFIG_LIST = "CONFIG_LIST";
    public static final String LAST_CHANNEL_NO = "LAST_CHANNEL_NO";
    public static final String CHANNEL_NAME = "CHANNEL_NAME";
    public static final String NET_WORK_TYPE = "NET_WORK_TYPE";


    /**
     * 2 -- 电信
     * 3 -- 移动
     * 4 -- 联通
     * 5 -- 其他
     */
    public static final int Default_Network_Type = 5;
    /**
     * Works out to 30 * 60 = 1800.
     */
    public static final int Default_Free_Time = 30 * 60;
}
