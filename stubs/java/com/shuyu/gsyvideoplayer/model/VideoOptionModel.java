// Stand-in for com.shuyu.gsyvideoplayer.model.VideoOptionModel of the GSYVideoPlayer library
// (an ijkplayer option: category, name, value).
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {
    /**
     * The arguments are discarded here, whereas the library's model keeps the category, name and
     * value for ijkplayer.
     */
    public VideoOptionModel(int category, String name, int value) {
    }
}
