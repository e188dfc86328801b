/*
 * Holds one category record with its id, name, logo, timestamps and the channels it groups.
 */
package com.dranelor.tvgo.bean;

import java.util.List;

public class Category{
    public String createTime;
    public int id;
    public String logo;
    public String name;
    public String updateTime;
    public List<Channel> channelDtos;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
