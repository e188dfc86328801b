/*
 * Plain data holder with an id and a name.
 */
package com.dranelor.tvgo.bean;

/**
 * 频道的广告，显示在播放器的广告区域
 */
public class Ads {
    public int id;
    public String name;
}
