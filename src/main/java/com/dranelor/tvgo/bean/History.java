/*
 * A watched channel entry whose time defaults to empty rather than null.
 */
package com.dranelor.tvgo.bean;

public class History {
    public int channelId;
    public String name;
    public String time = "";
}
