/*
 * A BaseItem with content, which AdapterHotList reads as a channel id or a url depending on type.
 */
package com.dranelor.tvgo.bean;

public class RecommendItem extends BaseItem {
    public String content;
}
