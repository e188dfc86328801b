/*
 * Plays one content at a time and reports how long it was watched. Each player state that reaches
 * resolveUIState drives two things: the loading animation with its 2-second speed refresh, and a
 * timing span. The span opens with startTime on PLAYING and is folded into duration, in whole
 * seconds, on pause, stop, completion or error. setUp and release call sendWatchLog before the
 * content changes or the player goes, and it zeroes the totals. Key-driven seeks reuse the base
 * class's touch-move logic and are closed by a delayed handler message.
 */
package com.dranelor.tvgo.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.api.RequestBuilder;
import com.dranelor.tvgo.app.SessionContext;
import com.dranelor.tvgo.constants.NetURL;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.util.LogUtil;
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

/**
 * Player view with a loading indicator, a network speed readout, D-pad seeking and watch-time
 * logging. The watch-time log is sent when the view is released or set up with a new url.
 */
public class ControlVideo extends StandardGSYVideoPlayer implements DataCallback {

    protected final static String TAG = ControlVideo.class.getName();

    TextView tvPlayerTitle;
    TextView tvNetSpeed;
    LinearLayout loadingView;
    ImageView ivPlayerLoading;

    private static final int Update_Speed = 1;
    private static final int Touch_Surface_Up = 2;

    /**
     * Update_Speed re-posts itself every 2000 ms until a removeMessages call stops it.
     * Touch_Surface_Up ends a key seek: x goes back to 0, and the base class finishes the move and
     * restarts its control and progress timers.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Update_Speed:
                    tvNetSpeed.setText(getNetSpeedText());
                    sendEmptyMessageDelayed(Update_Speed, 2000);
                    break;
                case Touch_Surface_Up:
                    x=0;
                    startDismissControlViewTimer();
                    touchSurfaceUp();
                    startProgressTimer();
                    break;
            }
        }
    };

    private String name;
    private String url;
    /**
     * Progress-timer ticks since the counters were last cleared.
     */
    private int playCount;
    private long duration;
    private int contentId;
    /**
     * Wall-clock ms when the open play span began; 0 means no span is open.
     */
    private long startTime;


    public ControlVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlVideo(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        // The option list is set on the shared GSYVideoManager instance, so it is in effect for
        // every player that uses that manager.
        List<VideoOptionModel> videoOptionModels = new ArrayList<>();
        VideoOptionModel videoOptionModel =
                new VideoOptionModel(1, "dns_cache_clear", 1);
        videoOptionModels.add(videoOptionModel);
        GSYVideoManager.instance().setOptionModelList(videoOptionModels);
        super.init(context);
        // super.init inflates the layout from getLayoutId, so binding has to come after it or the
        // view fields stay null.
        ButterKnife.bind(this);
    }


    @Override
    public int getLayoutId() {
        return R.layout.control_video;
    }

    /**
     * 设置播放URL
     *
     * @param url
     * @param name      标题
     * @param contentId 内容id
     */
    public void setUp(String url, String name, int contentId) {
        // An empty url changes nothing and logs nothing.
        if (TextUtils.isEmpty(url))
            return;
        // The previous content's watch time is logged under its own contentId before it changes.
        sendWatchLog();
        // setShowType is static, so this resets the display mode for every GSY player, including
        // the -4 that EpgMainVideo sets.
        GSYVideoType.setShowType(0);
        this.url = url;
        this.name = name;
        this.contentId = contentId;
        // tv189 的 m3u8 地址追加时间参数并设置 User-Agent
        if (url.contains("tv189") && url.contains(".m3u8")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            // Example: a url that already holds '?' gets '&time=' plus a 14-digit local timestamp,
            // and any other url gets '?time='. The url field keeps the form without it.
            url += (url.contains("?") ? "&" : "?") + "time=" + format.format(new Date());
            GSYVideoViewBridge gsyVideoManager = getGSYVideoManager();
            // Only an IjkPlayerManager player gets the header; any other player gets just the time
            // parameter.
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
        Utility.setText(tvPlayerTitle, name);
        // Prepares the source only; playback begins when startPlayLogic is called.
        setUp(url, true, "");
    }


    @Override
    public void startPlayLogic() {
        // The counters reset after a new start. startTime is not reset, so an open timing span
        // carries over; setUp has already closed the span of an earlier content.
        super.startPlayLogic();
        playCount = 0;
        duration = 0;
    }


    /**
     * Adds any open span to duration in whole seconds and sends a log only when duration is above
     * 5. For example, a span of 5900 ms adds 5, which is not enough on its own. The counters are
     * reset here and by startPlayLogic, so the same time is never logged twice.
     */
    private void sendWatchLog() {
        if (startTime != 0) {
            duration += (System.currentTimeMillis() - startTime) / 1000;
            startTime = 0;
        }
        if (duration > 5) {
            RequestBuilder requestBuilder = RequestBuilder.create(NetURL.URL_LOG_CONTENTLOG);
            requestBuilder.addParam("uuid", SessionContext.getUserUuid());
            requestBuilder.addParam("contentId", contentId);
            requestBuilder.addParam("duration", duration);
            requestBuilder.addParam("playCount", playCount);
            ResponseData responseData = requestBuilder.build();
            responseData.flag = 1;
            // This view is the callback. The reply is only printed and a failure is dropped, and
            // the counters are already cleared either way.
            DataLoader.getInstance().loadData(this, responseData);
        }
        duration = 0;
        playCount = 0;
    }

    @Override
    public void preExecute(ResponseData responseData) {

    }

    @Override
    public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
        System.out.println(response.data);
    }

    @Override
    public void notifyError(ResponseData request, ResponseData response, Exception e) {
    }

    private void showLoadingView() {
        // ivPlayerLoading must hold an AnimationDrawable or the cast throws. Removing before
        // posting keeps a single speed loop running, however often this is called.
        AnimationDrawable animationDrawable = (AnimationDrawable) ivPlayerLoading.getDrawable();
        animationDrawable.start();
        handler.removeMessages(Update_Speed);
        handler.sendEmptyMessage(Update_Speed);
    }

    private void hideLoadingView() {
        AnimationDrawable animationDrawable = (AnimationDrawable) ivPlayerLoading.getDrawable();
        animationDrawable.stop();
        handler.removeMessages(Update_Speed);
    }


    @Override
    protected void onDetachedFromWindow() {
        // Drops pending messages, so no speed update or seek end runs after detach.
        handler.removeMessages(Update_Speed);
        handler.removeMessages(Touch_Surface_Up);
        super.onDetachedFromWindow();
    }


    private int mCurrSate = -1;
    private boolean isOnPause = false;

    @Override
    public void onVideoPause() {
        isOnPause = true;
        mCurrSate = mCurrentState;
        super.onVideoPause();
        // Closes the span without sending, so paused time is not counted.
        if (startTime != 0) {
            duration += (System.currentTimeMillis() - startTime) / 1000;
            startTime = 0;
        }
    }

    @Override
    public void onVideoResume() {
        // Acts only after onVideoPause, and resumes only if the saved state was PLAYING, so a
        // player that was already paused stays paused.
        if (isOnPause) {
            isOnPause = false;
            if (mCurrSate == CURRENT_STATE_PLAYING) {
                super.onVideoResume();
            }
        }
    }

    @Override
    public void release() {
        super.dismissProgressDialog();
        // Sent before super.release, so contentId and the counters still belong to the released
        // content.
        sendWatchLog();
        super.release();
    }

    @Override
    protected void resolveUIState(int state) {
        super.resolveUIState(state);
        // Buffering and preparing match neither timing case below, so a stall during play stays
        // inside the open span.
        switch (state) {
            case CURRENT_STATE_NORMAL:
                hideLoadingView();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
            case CURRENT_STATE_PREPAREING:
                showLoadingView();
                setViewShowState(mBottomContainer, INVISIBLE);
                break;
            default:
                hideLoadingView();
                break;
        }
        switch (state) {
            case CURRENT_STATE_PLAYING:
                // Only a new span sets startTime, so a repeated PLAYING state keeps the first
                // start. Example: PLAYING at 0 ms and PAUSE at 12400 ms add 12 to duration.
                if (startTime == 0) {
                    startTime = System.currentTimeMillis();
                }
                setViewShowState(mBottomContainer, INVISIBLE);
                setViewShowState(mBottomProgressBar, VISIBLE);
                break;
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_PAUSE:
            case CURRENT_STATE_AUTO_COMPLETE:
            case CURRENT_STATE_ERROR:
                // Stopped, paused, completed or failed: the open span ends here, so that time
                // is not counted as watch time.
                if (startTime != 0) {
                    duration += (System.currentTimeMillis() - startTime) / 1000;
                    startTime = 0;
                }
                break;
        }
    }

    @Override
    protected void loopSetProgressAndTime() {
        super.loopSetProgressAndTime();
        // playCount counts these progress updates, not starts of playback.
        playCount++;
    }

    /**
     * 暂停或出错时显示播放按钮，其他状态隐藏
     */
    @Override
    protected void updateStartImage() {
        // mStartButton must be an ImageView. Focus moves to it when it is shown, so key presses
        // reach it.
        ImageView imageView = (ImageView) mStartButton;
        if (mCurrentState == CURRENT_STATE_ERROR || mCurrentState == CURRENT_STATE_PAUSE) {
            imageView.setVisibility(VISIBLE);
            imageView.requestFocus();
        } else {
            imageView.setVisibility(INVISIBLE);
        }
    }
    /**
     * x is the pixel offset passed to touchSurfaceMove, summed over presses until the seek ends;
     * step is the change per press.
     */
    private int x=0;
    private int step=100;

    public void startRewindOrForward(boolean isForword){

        // mChangePosition makes the base class treat the move as a seek from mDownPosition, which
        // is read fresh on each press. Example: three forward presses pass x values of 100, 200
        // and 300.
        mChangePosition=true;
        mDownPosition = getCurrentPositionWhenPlaying();
        x += isForword ? step : -step;
        touchSurfaceMove(x,0,0);

        // Each press moves the end to 1500 ms after that press, so a quick run of presses makes
        // one seek.
        handler.removeMessages(Touch_Surface_Up);
        handler.sendEmptyMessageDelayed(Touch_Surface_Up,1500);
    }
    public void startRewind(){
        startRewindOrForward(false);
    }

    public void startForward(){
        startRewindOrForward(true);
    }

}
