/*
 * Holds a list of epg layout items and a list of recommendations.
 */
package com.dranelor.tvgo.bean;

import java.util.List;

public class EpgLayout {
    public List<EpgLayoutItem> epgLayout;
    public List<RecommendItem> recommends;
}
