/*
 * Plain data holder for a version record, with the description also available through getDesc.
 */
package com.dranelor.tvgo.bean;

public class VersionBean {

    public String version;
    public String desc;
    public String url;
    public String uuid;
    public int forceUpdate;
    public int freeTime;

    public String getDesc() {
        return desc;
    }

}
