/*
 * A full-screen live-TV player view built on StandardGSYVideoPlayer that plays a channel by
 * cycling through its list of live source URLs. setPlay() resets per-channel state, starts the
 * first non-empty source and schedules watch logging. The base player's UI-state hooks drive a
 * main-thread Handler: it shows net speed while loading, and it switches to another source after
 * 10 s of loading or on error or completion. Watch logs go out through DataLoader with this view
 * as the callback. The logId returned by a periodic report is sent with later reports, which
 * repeat every five minutes. While paused, switching and logging are put off in 10 s steps.
 */
package com.dranelor.tvgo.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.api.RequestBuilder;
import com.dranelor.tvgo.app.SessionContext;
import com.dranelor.tvgo.bean.Ads;
import com.dranelor.tvgo.bean.Channel;
import com.dranelor.tvgo.bean.Live;
import com.dranelor.tvgo.constants.NetURL;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.util.Utility;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmptyControlVideo extends StandardGSYVideoPlayer implements DataCallback {
    private static final int Update_Speed = 1;
    private static final int Change_Channel = 2;
    private static final int Update_Watch_Log = 3;
    /**
     * 5 * 60 * 1000 = 300000 ms, the wait after a successful periodic report.
     */
    private static final long Update_Watch_Log_Interval = 5 * 60 * 1000;
    protected static final String TAG = EmptyControlVideo.class.getName();
    @BindView(R.id.iv_player_loading)
    ImageView ivPlayerLoading;
    @BindView(R.id.tv_player_title)
    TextView tvPlayerTitle;
    @BindView(R.id.tv_net_speed)
    TextView tvNetSpeed;
    @BindView(R.id.tv_source_tips)
    TextView tvSourceTips;
    @BindView(R.id.loading_view)
    LinearLayout loadingView;
    @BindView(R.id.ads_layout)
    FrameLayout adsLayout;
    private int mCurrRate = -1;
    /**
     * Makes initGesture build the detector only once, on the first setPlay.
     */
    private boolean is_InitGesture = false;
    private VideoEventlListener eventListener;
    private Channel channel;
    private List<Live> lives;
    /**
     * Position in lives of the current source. It is -1 before the first lookup, so the first
     * forward step lands on 0.
     */
    private int liveIndex = 0;
    /**
     * Becomes 1 after an automatic switch caused by a loading timeout, an error or completion. It
     * is sent in each watch log and reset per channel.
     */
    private int changed = 0;
    /**
     * Becomes 1 once playback reaches the playing state for the current channel.
     */
    private int successful = 0;
    /**
     * The server's id for this channel's watch log. It stays -1 until a periodic report succeeds,
     * and the closing report on a channel switch is sent only once it is set.
     */
    private int logId = -1;
    private boolean isOnPause = false;


    public EmptyControlVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public EmptyControlVideo(Context context) {
        super(context);
    }

    public EmptyControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        // The option list goes to the shared GSYVideoManager instance, so it affects every player
        // using that manager, not just this view.
        setIfCurrentIsFullscreen(true);
        // 每次播放前清除DNS缓存
        VideoOptionModel videoOptionModel = new VideoOptionModel(1, "dns_cache_clear", 1);
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(videoOptionModel);
        GSYVideoManager.instance().setOptionModelList(list);
        super.init(context);
        // Binding has to run after super.init, which inflates the layout from getLayoutId();
        // binding earlier would find none of the views.
        ButterKnife.bind(this);
    }

    private void initGesture() {
        if (is_InitGesture) {
            return;
        }
        is_InitGesture = true;
        // Replaces the base gestureDetector. A double tap reaches the empty touchDoubleUp, a
        // single tap toggles the UI only when no seek, volume or brightness drag is active, and a
        // long press is passed to the listener.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                touchDoubleUp();
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!mChangePosition && !mChangeVolume && !mBrightness) {
                    onClickUiToggle();
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                if (eventListener != null)
                    eventListener.onLongPress();
            }
        });
    }

    public int getmCurrRate() {
        return mCurrRate;
    }

    public void setmCurrRate(int mCurrRate) {
        this.mCurrRate = mCurrRate;
    }

    @Override
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY);
        //不给触摸快进，如果需要，屏蔽下方代码即可
        mChangePosition = false;
    }

    @Override
    protected void touchDoubleUp() {
        //不需要双击暂停
    }

    /**
     * A null channel is ignored. The closing report (flag 2) must go out before the fields are
     * replaced, because sendWatchLog reads the old channel, lives and liveIndex.
     */
    public void setPlay(Channel channel) {
        initGesture();
        if (channel != null) {
            if (this.channel != null && logId != -1) {
                sendWatchLog(2);
            }
            changed = 0;
            successful = 0;
            logId = -1;
            // Drops any periodic report still pending for the previous channel. The first report
            // for the new channel is scheduled 10 s after setup.
            handler.removeMessages(Update_Watch_Log);
            this.channel = channel;
            Utility.setText(tvPlayerTitle, channel.name);
            lives = channel.getLives();
            if (lives != null && lives.size() > 1)
                tvSourceTips.setVisibility(View.VISIBLE);
            else
                tvSourceTips.setVisibility(View.INVISIBLE);
            // Set to -1 so the first forward step in getLiveUrl selects index 0, or the next
            // source whose URL is not empty.
            liveIndex = -1;
            setUp(getLiveUrl());
            handler.sendEmptyMessageDelayed(Update_Watch_Log, 10000);
            initAds(channel.ads);
        }
    }

    /**
     * 显示广告区域
     *
     * @param list
     */
    private void initAds(List<Ads> list) {
        // Clears the previous channel's ads and adds one AdsView per entry. The layout stays
        // hidden from setUp until hideLoadingView shows it again when playback starts.
        adsLayout.removeAllViews();
        if (list != null && list.size() > 0) {
            for (Ads ads : list) {
                AdsView adsView = new AdsView(getContext());
                adsView.setAds(ads);
                adsLayout.addView(adsView);
            }

        }
    }

    /**
     * 发送观看日志
     */
    private void sendWatchLog() {
        sendWatchLog(1);
    }

    /**
     * 发送观看日志
     *
     * @param flag 1，定时上报；2，切换频道时上报
     */
    private void sendWatchLog(int flag) {
        // A channel without lives keeps liveIndex at -1, so no report is sent. Pending periodic
        // messages are removed, leaving the response callbacks to reschedule.
        if (channel != null && lives != null && liveIndex >= 0 && liveIndex < lives.size()) {
            handler.removeMessages(Update_Watch_Log);
            RequestBuilder builder = RequestBuilder.create(NetURL.URL_LOG_WATCH);
            builder.addParam("uuid", SessionContext.getUserUuid());
            builder.addParam("channelId", channel.id);
            builder.addParam("logId", logId);
            builder.addParam("liveId", lives.get(liveIndex).id);
            builder.addParam("changed", changed);
            builder.addParam("successful", successful);
            ResponseData data = builder.build();
            // Only replies with flag 1 store logId and schedule the next report; replies to
            // closing reports are ignored.
            data.flag = flag;
            DataLoader.getInstance().loadData(this, data);
        }
    }

    public int getChannelId() {
        return channel != null ? channel.id : 0;
    }

    public void setUp(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Ads stay hidden while the new source loads.
            adsLayout.setVisibility(View.INVISIBLE);
            // For URLs containing this marker, a yyyyMMddHHmmss timestamp is appended as a
            // "&time=" parameter. A browser User-Agent header is also added, but only when the Ijk
            // player backend is in use.
            if (url.contains("tv189")) {
                url += "&time=" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                GSYVideoViewBridge manager = getGSYVideoManager();
                if (manager != null && manager.getPlayer() instanceof IjkPlayerManager) {
                    Map<String, String> headers = getMapHeadData();
                    if (headers == null) {
                        headers = new HashMap<>();
                    }
                    headers.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_6) AppleWebKit/537.36 " +
                            "(KHTML, like Gecko) Chrome/75.0.3770.142 Safari/537.36");
                    setMapHeadData(headers);
                }
            }
            LogUtil.d(TAG, url);
            // This is the base player's overload taking a URL, no cache-while-playing and an empty
            // title; playback then starts immediately.
            setUp(url, false, "");
            startPlayLogic();
        }
    }

    @Override
    protected void onClickUiToggle() {
        super.onClickUiToggle();
        if (eventListener != null)
            eventListener.onClick(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.empty_control_video;
    }

    public void setEventListener(VideoEventlListener listener) {
        this.eventListener = listener;
    }

    /**
     * 切换线路
     */
    private void changeChannel() {
        // Records that an automatic switch happened, then steps forward to the next source.
        changed = 1;
        changeChannel(true);
    }

    /**
     * next false steps backwards through the sources. Without a channel, nothing can be switched
     * here, so the listener's onChanged is called instead.
     */
    public void changeChannel(boolean next) {
        if (channel != null) {
            setUp(getLiveUrl(next));
        } else {
            notifyChangeChannel();
        }
    }

    private void notifyChangeChannel() {
        if (eventListener != null)
            eventListener.onChanged();
    }

    /**
     * 获取真实地址
     *
     * @return
     */
    private String getLiveUrl() {
        return getLiveUrl(true);
    }

    /**
     * 获取真实地址
     *
     * @return
     */
    private String getLiveUrl(boolean next) {
        // Steps liveIndex at most lives.size() times, wrapping at both ends, until it finds a
        // non-empty URL. It returns null when lives is null or empty, or when every URL is empty,
        // and setUp then plays nothing. Example: with 3 sources, liveIndex 2 and next true, the
        // first step wraps to 0; if that URL is empty, the second step returns source 1.
        String url = null;
        if (lives != null && lives.size() > 0) {
            int i = 0;
            while (TextUtils.isEmpty(url) && i < lives.size()) {
                i++;
                if (next)
                    liveIndex++;
                else
                    liveIndex--;
                if (liveIndex >= lives.size()) {
                    liveIndex = 0;
                }
                if (liveIndex < 0) {
                    liveIndex = lives.size() - 1;
                }
                url = lives.get(liveIndex).url;
            }
        }
        return url;
    }


    @Override
    public void preExecute(ResponseData request) {

    }

    @Override
    public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
        // A periodic reply stores the returned logId and schedules the next report after
        // Update_Watch_Log_Interval.
        if (request.flag == 1) {
            JSONObject data = JSON.parseObject(response.data.toString());
            if (data != null) {
                logId = data.getIntValue("logId");
                handler.sendEmptyMessageDelayed(Update_Watch_Log, Update_Watch_Log_Interval);
            }
        }
    }

    @Override
    public void notifyError(ResponseData request, ResponseData response, Exception e) {
        // A failed periodic report is retried after 10 s, while errors on closing reports are
        // ignored.
        if (request.flag == 1) {
            handler.sendEmptyMessageDelayed(Update_Watch_Log, 10000);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs this view. Each case removes its own pending duplicates, so at most one message
     * of each kind stays queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Update_Speed:
                    tvNetSpeed.setText(getNetSpeedText());
                    // Refreshes the speed text every 2 s until hideLoadingView or detaching
                    // removes the message.
                    sendEmptyMessageDelayed(Update_Speed, 2 * 1000);
                    break;
                case Change_Channel:
                    removeMessages(Change_Channel);
                    // While paused, the switch and the report are retried 10 s later instead of
                    // running.
                    if (isOnPause) {
                        sendEmptyMessageDelayed(Change_Channel, 10000);
                    } else
                        changeChannel();
                    break;
                case Update_Watch_Log:
                    removeMessages(Update_Watch_Log);
                    if (isOnPause) {
                        sendEmptyMessageDelayed(Update_Watch_Log, 10000);
                    } else
                        sendWatchLog();
                    break;
            }
        }
    };

    /**
     * Runs while preparing or buffering. Each call restarts the speed loop and resets the 10 s
     * switch timer, so a source still loading after 10 s is abandoned for the next one. The
     * loading image must hold an AnimationDrawable for the cast.
     */
    private void showLoadingView() {
        if (!loadingView.isShown()) {
            loadingView.setVisibility(View.VISIBLE);
            AnimationDrawable loadingAnimation = (AnimationDrawable) ivPlayerLoading.getDrawable();
            loadingAnimation.start();
        }
        handler.removeMessages(Update_Speed);
        handler.sendEmptyMessage(Update_Speed);
        handler.removeMessages(Change_Channel);
        handler.sendEmptyMessageDelayed(Change_Channel, 10 * 1000);
    }

    private void hideLoadingView() {
        // Marks success for the watch log before the view state is checked, so it is set even if
        // the loading view was already hidden.
        successful = 1;
        if (loadingView.isShown()) {
            loadingView.setVisibility(View.INVISIBLE);
            AnimationDrawable loadingAnimation = (AnimationDrawable) ivPlayerLoading.getDrawable();
            loadingAnimation.stop();
            adsLayout.setVisibility(View.VISIBLE);
        }
        handler.removeMessages(Update_Speed);
        handler.removeMessages(Change_Channel);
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

    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        // Errors and completion both move to the next source through changeChannel(), which also
        // sets changed to 1.
        changeChannel();
    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        changeChannel();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending messages are removed so the Handler does not keep updating or switching after
        // the view has left the window.
        handler.removeMessages(Update_Speed);
        handler.removeMessages(Change_Channel);
        handler.removeMessages(Update_Watch_Log);
        super.onDetachedFromWindow();
    }


    @Override
    public void onVideoPause() {
        isOnPause = true;
        super.onVideoPause();
    }

    @Override
    public void onVideoResume() {
        // Resume is passed on only after this view recorded a pause, so a resume without a
        // previous onVideoPause is ignored.
        if (isOnPause) {
            isOnPause = false;
            super.onVideoResume();
        }
    }

    /**
     * Lets the host react to a UI toggle tap, a long press, and a switch request made while no
     * channel is set.
     */
    public interface VideoEventlListener {
        void onClick(View v);

        void onLongPress();

        void onChanged();
    }
}
