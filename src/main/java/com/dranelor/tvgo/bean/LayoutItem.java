/*
 * Url, name and id for one video, as AdapterVideoList passes them to setUp.
 */
package com.dranelor.tvgo.bean;

public class LayoutItem {
    public String url;
    public String name;
    public int id;
}
