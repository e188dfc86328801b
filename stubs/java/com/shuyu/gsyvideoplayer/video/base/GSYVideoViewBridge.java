// Stand-in for com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge of the GSYVideoPlayer library
// (what a player view sees of its video manager).
package com.shuyu.gsyvideoplayer.video.base;

public interface GSYVideoViewBridge {
    /**
     * 当前使用的播放内核（默认 IjkPlayerManager）
     */
    Object getPlayer();
}
