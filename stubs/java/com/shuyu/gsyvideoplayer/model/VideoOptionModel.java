// Stand-in for com.shuyu.gsyvideoplayer.model.VideoOptionModel of the GSYVideoPlayer library
// (an ijkplayer option: category, name, value).
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {
    private final int category;
    private final String name;
    private final int value;

    public VideoOptionModel(int category, String name, int value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }
}
