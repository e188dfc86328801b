// Stand-in for com.shuyu.gsyvideoplayer.player.IjkPlayerManager of the GSYVideoPlayer library.
// The library's default kernel is ijkplayer; the stand-in plays through android.media.MediaPlayer,
// so this class only names the kernel in use (GSYVideoManager.getPlayer()).
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager {
}
