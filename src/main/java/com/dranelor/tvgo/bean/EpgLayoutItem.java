/*
 * A BaseItem extended with a channel id and a location string.
 */
package com.dranelor.tvgo.bean;

public class EpgLayoutItem extends BaseItem {
    public int channelId;
    public String location;
}
