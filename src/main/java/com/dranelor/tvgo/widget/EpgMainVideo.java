/*
 * Shows a preview of one layout item. setPlay plays the item's cover field as a url, shows the
 * second comma-separated part of its name as the title, and puts a click handler on the parent
 * view. Touches are intercepted and never consumed, so they reach that parent instead of the
 * player controls. The loading view shows while preparing or buffering and hides once playing. The
 * ads layout stays hidden from setUp until the loading view closes, and a resume after a pause
 * sets the item up again through setPlay.
 */
package com.dranelor.tvgo.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.act.ActMain;
import com.dranelor.tvgo.act.ActVideo;
import com.dranelor.tvgo.bean.EpgLayoutItem;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.util.Utility;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpgMainVideo extends StandardGSYVideoPlayer {

    protected final static String TAG = EpgMainVideo.class.getName();

    TextView tvPlayerTitle;
    TextView tvNetSpeed;
    TextView tvSourceTips;
    LinearLayout loadingView;
    FrameLayout adsLayout;
    ImageView ivPlayerLoading;
    private EpgLayoutItem epgLayoutItem;

    private static final int Update_Speed = 1;


    /**
     * Refreshes the speed text every 2000 ms until hideLoadingView or detach removes the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Update_Speed:
                    tvNetSpeed.setText(getNetSpeedText());
                    sendEmptyMessageDelayed(Update_Speed, 2000);
                    break;
            }
        }
    };

    public EpgMainVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public EpgMainVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpgMainVideo(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        // Sets the same shared-manager option list as ControlVideo, before super.init inflates the
        // layout and before binding runs.
        List<VideoOptionModel> videoOptionModels = new ArrayList<>();
        VideoOptionModel videoOptionModel =
                new VideoOptionModel(1, "dns_cache_clear", 1);
        videoOptionModels.add(videoOptionModel);
        GSYVideoManager.instance().setOptionModelList(videoOptionModels);
        super.init(context);
        ButterKnife.bind(this);
    }


    @Override
    public int getLayoutId() {
        return R.layout.empty_control_video;
    }


    /**
     * Clears the seek flag that the base class may have just set, so a horizontal drag never moves
     * the position.
     */
    @Override
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY);
        mChangePosition = false;
    }

    public void setPlay(EpgLayoutItem epgLayoutItem) {
        this.epgLayoutItem = epgLayoutItem;
        // setShowType is static, so -4 stays in force for other GSY players until one resets it,
        // as ControlVideo.setUp does. The parent's listener is cleared first so that a null item
        // leaves none, and the parent must be a View.
        GSYVideoType.setShowType(-4);
        ((View) getParent()).setOnClickListener(null);
        if (epgLayoutItem != null) {
            setUp(epgLayoutItem.cover);
            String name = "";
            if (!TextUtils.isEmpty(epgLayoutItem.name)) {
                // Example: a name of 'a,b,c' gives 'b', and a name with no comma gives an empty
                // title.
                String[] split = epgLayoutItem.name.split(",");
                if (split.length > 1) {
                    name = split[1];
                }
            }
            Utility.setText(tvPlayerTitle, name);
            OnClickListener onClickListener = v -> {
                // Clicks that isDoubleClick reports are ignored.
                if (Utility.isDoubleClick(v)) {
                    return;
                }
                onDealClickItem(epgLayoutItem);
            };
            ((View) getParent()).setOnClickListener(onClickListener);
        }
    }

    /**
     * Type 1 stores channelId as LAST_CHANNEL_ID and opens ActMain; type 2 opens ActVideo with the
     * item id as layoutId; any other type does nothing. The item must not be null.
     */
    public void onDealClickItem(EpgLayoutItem item) {
        if (1 == item.type) {
            SharedPreferenceUtil.getInstance().setInt("LAST_CHANNEL_ID", item.channelId);
            mContext.startActivity(new Intent(mContext, ActMain.class));
        } else if (2 == item.type) {
            Intent intent = new Intent(mContext, ActVideo.class);
            intent.putExtra("layoutId", item.id);
            mContext.startActivity(intent);
        }
    }

    public void setUp(String url) {
        if (TextUtils.isEmpty(url))
            return;
        // The ads stay hidden until hideLoadingView shows them once loading ends.
        adsLayout.setVisibility(View.INVISIBLE);
        // tv189 地址追加时间参数并设置 User-Agent
        if (url.contains("tv189")) {
            // Unlike ControlVideo, any url with this marker is changed, not only .m3u8 ones.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            url += (url.contains("?") ? "&" : "?") + "time=" + format.format(new Date());
            GSYVideoViewBridge gsyVideoManager = getGSYVideoManager();
            if (gsyVideoManager != null && gsyVideoManager.getPlayer() instanceof IjkPlayerManager) {
                Map<String, String> mapHeadData = getMapHeadData();
                if (mapHeadData == null) {
                    mapHeadData = new HashMap<>();
                }
                mapHeadData.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.142 Safari/537.36");
                setMapHeadData(mapHeadData);
            }
        }
        LogUtil.d(TAG, url);
        // Caching is off here and playback starts at once, where ControlVideo leaves the start to
        // its caller.
        setUp(url, false, "");
        startPlayLogic();
    }

    private void showLoadingView() {
        // The isShown check makes the animation change once per transition. isShown is also false
        // while an ancestor is hidden, so hideLoadingView checks the view's own visibility.
        if (!loadingView.isShown()) {
            loadingView.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) ivPlayerLoading.getDrawable();
            animationDrawable.start();
        }
        handler.removeMessages(Update_Speed);
        handler.sendEmptyMessage(Update_Speed);
    }

    private void hideLoadingView() {
        // Only a visible loading view is stopped and swapped for the ads, so later playing states
        // leave the ads as they are.
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.INVISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) ivPlayerLoading.getDrawable();
            animationDrawable.stop();
            adsLayout.setVisibility(View.VISIBLE);
        }
        handler.removeMessages(Update_Speed);
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        showLoadingView();
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        showLoadingView();
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        hideLoadingView();
    }

    /**
     * Empty, so a double tap does nothing.
     */
    @Override
    protected void touchDoubleUp() {
    }


    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(Update_Speed);
        super.onDetachedFromWindow();
    }

    @Override
    public void onVideoPause() {
        isOnPause = true;
        super.onVideoPause();
    }

    private boolean isOnPause = false;

    @Override
    public void onVideoResume() {
        // Only a resume after onVideoPause acts. setPlay then runs setUp and startPlayLogic again
        // for the stored item, and with a null item it only clears the parent's listener.
        if (isOnPause) {
            isOnPause = false;
            super.onVideoResume();
            setPlay(epgLayoutItem);
        }
    }

    /**
     * Every event stops here and onTouchEvent refuses it, so children never see touches and the
     * gesture goes back to the parent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
