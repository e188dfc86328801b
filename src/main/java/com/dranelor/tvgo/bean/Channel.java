/*
 * Holds one channel's links, logo, numbering, ads and live entries, which getLives returns ordered
 * by weight.
 */
package com.dranelor.tvgo.bean;

import java.util.Collections;
import java.util.List;

public class Channel{
    public List<Ads> ads;
    public int c_index;
    public String hdUrl;
    public int id;
    public int index;
    public List<Live> lives;
    public String logo;
    public String name;
    public int no;
    public String url;
    private boolean isSort = false;
    // Sorts the lives by weight, highest first, on the first call only
    public List<Live> getLives() {
        if(!isSort && lives!=null && lives.size() > 1){
            // Reorders the field's own list in place; weights 3, 7, 5 become 7, 5, 3.
            Collections.sort(lives,(o1,o2)-> o2.getWeight() - o1.getWeight());
        }
        // Set even for a null or single-entry list, so lives added later stay unsorted.
        isSort = true;
        return lives;
    }

    public String getHdUrl() {
        return hdUrl;
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
