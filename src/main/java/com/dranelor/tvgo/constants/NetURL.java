/*
 * Builds every API endpoint by appending a path to SERVER_URL, which is the first entry of
 * SERVERS. Static fields are set in declaration order, so SERVER_URL must stay declared above the
 * endpoint strings. The endpoints are concatenated once, when the class is initialised, so
 * reassigning SERVER_URL later leaves them pointing at the old server.
 */
package com.dranelor.tvgo.constants;

public class NetURL {

    /** 测试服务器 */
    public static String[] SERVERS_DEBUG = new String[]{
            "http://api.service.example",
    };

    /** 正式服务器 */
    public static String[] SERVERS = new String[]{
            "http://api.service.example",
    };

    /**
     * Takes the first production server; an empty SERVERS array would throw during class
     * initialisation.
     */
    public static String SERVER_URL = SERVERS[0];
    public static String URL_USER_AUTH = SERVER_URL + "/system/auth";
    public static String URL_Err_Upload = SERVER_URL + "/log/error";
    public static String URL_LOG_WATCH = SERVER_URL + "/log/watch";
    public static String URL_LOG_CONTENTLOG = SERVER_URL + "/log/content";
    public static String URL_CHANNEL_LISTALL = SERVER_URL + "/channel/listAll";
    public static String URL_ORDER_CHECK = SERVER_URL + "/order/check";
    public static String URL_ORDER_LIST_PRODUCT = SERVER_URL + "/order/listProduct";
    public static String URL_ORDER_SAVE = SERVER_URL + "/order/save";
    public static String URL_LOG_PAY = SERVER_URL + "/log/pay";
    public static String URL_SYSTEM_LIMITED = SERVER_URL + "/system/limited";

}
