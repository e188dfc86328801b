// Stand-in for com.shuyu.gsyvideoplayer.GSYVideoManager of the GSYVideoPlayer library: the single
// manager that remembers the player which last started, so the static calls act on it.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.util.List;

public class GSYVideoManager implements GSYVideoViewBridge {
    private static GSYVideoManager videoManager;
    // 与原库一样默认 Ijk 内核；MediaPlayer 没有 ijk 选项，选项只保存
    private final IjkPlayerManager player = new IjkPlayerManager();
    private StandardGSYVideoPlayer current;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    /**
     * ijkplayer 的选项，MediaPlayer 没有对应设置
     */
    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
    }

    @Override
    public Object getPlayer() {
        // Gives an IjkPlayerManager that has no members, so a caller can see which kernel is set
        // but cannot drive playback through it, unlike the library, where getPlayer returns the
        // player manager that plays the video.
        return player;
    }

    /**
     * 开始播放的控件成为当前控件，之前的控件被释放（同一时间只播放一个）
     */
    public void setCurrent(StandardGSYVideoPlayer video) {
        if (current != null && current != video) {
            current.release();
        }
        current = video;
    }

    public void clearCurrent(StandardGSYVideoPlayer video) {
        if (current == video) {
            current = null;
        }
    }

    public static void onPause() {
        if (instance().current != null) {
            instance().current.onVideoPause();
        }
    }

    public static void onResume() {
        if (instance().current != null) {
            instance().current.onVideoResume();
        }
    }

    public static void releaseAllVideos() {
        if (instance().current != null) {
            instance().current.release();
        }
    }
}
