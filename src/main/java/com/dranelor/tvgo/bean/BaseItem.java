/*
 * Common fields for item beans: id, name, cover, timestamps and a numeric type.
 */
package com.dranelor.tvgo.bean;

public class BaseItem {
    public int id;
    public String name;
    public String cover;
    public String createTime;
    public String updateTime;
    public int type;

}
