/*
 * Plain holder with a single public int field, logId, and no behaviour.
 */
package com.dranelor.tvgo.bean;

public class LogBean {

    public int logId;
}
