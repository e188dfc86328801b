/*
 * Plain data holder; weight is readable both as a public field and through getWeight.
 */
package com.dranelor.tvgo.bean;

/**
 * 频道的一条直播源，weight大的优先播放
 */
public class Live {
    public int id;
    public String url;
    public int weight;

    public int getWeight() {
        return weight;
    }
}
