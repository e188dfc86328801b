// Stand-in for com.shuyu.gsyvideoplayer.utils.GSYVideoType of the GSYVideoPlayer library
// (the display scale type shared by all players).
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    /**
     * 替身没有显示画面，比例类型无作用
     */
    public static void setShowType(int type) {
    }
}
