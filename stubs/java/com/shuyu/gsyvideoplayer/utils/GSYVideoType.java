// Stand-in for com.shuyu.gsyvideoplayer.utils.GSYVideoType of the GSYVideoPlayer library
// (the display scale type shared by all players).
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    private static int sShowType = 0;

    public static void setShowType(int type) {
        sShowType = type;
    }
}
