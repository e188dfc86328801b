// Stand-in for com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer of the GSYVideoPlayer library
// (with what it inherits from GSYVideoView / GSYVideoControlView). It plays through
// android.media.MediaPlayer, so the host drives prepared / buffering / error / completion; no
// display surface. The subclass layout (getLayoutId) is inflated into the view; the library's
// views are found by id name: "start", "layout_bottom", "bottom_progressbar", "loading".
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.util.Map;

public abstract class StandardGSYVideoPlayer extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = "StandardGSYVideoPlayer";
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    private static final int DISMISS_CONTROL_TIME = 2500;
    private static final int PROGRESS_INTERVAL = 1000;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected GestureDetector gestureDetector;
    protected boolean mChangePosition;
    // 替身没有音量/亮度手势，这两个标记保持 false
    protected boolean mChangeVolume;
    protected boolean mBrightness;
    protected int mDownPosition;
    protected View mStartButton;
    protected ViewGroup mBottomContainer;
    protected ProgressBar mBottomProgressBar;
    private View mLoadingView;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mMediaPlayer;
    private String mUrl;
    private Map<String, String> mMapHeadData;
    private boolean mLooping;
    private boolean mPauseBeforePrepared;
    private int mSeekTimePosition;
    private float mDownX;
    private float mDownY;
    private long mLastRxBytes;
    private long mLastRxTime;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                loopSetProgressAndTime();
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private final Runnable mDismissControlTask = new Runnable() {
        @Override
        public void run() {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mBottomProgressBar, VISIBLE);
        }
    };

    /**
     * fullFlag is ignored here; in the library it marks the view as the fullscreen copy of a
     * player.
     */
    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        mStartButton = findViewByName("start");
        mBottomContainer = (ViewGroup) findViewByName("layout_bottom");
        mBottomProgressBar = (ProgressBar) findViewByName("bottom_progressbar");
        mLoadingView = findViewByName("loading");
        if (mStartButton != null) {
            mStartButton.setOnClickListener(v -> {
                if (mCurrentState == CURRENT_STATE_PLAYING) {
                    onVideoPause();
                } else if (mCurrentState == CURRENT_STATE_PAUSE) {
                    // 库的点击继续直接开始播放，不经 onVideoResume（子类用它恢复页面暂停前的状态）
                    mMediaPlayer.start();
                    setStateAndUi(CURRENT_STATE_PLAYING);
                } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
                    startPlayLogic();
                }
            });
        }
    }

    private View findViewByName(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    public abstract int getLayoutId();

    /**
     * 替身只有一种显示方式，全屏标记无作用
     */
    public void setIfCurrentIsFullscreen(boolean ifCurrentIsFullscreen) {
    }

    public GSYVideoViewBridge getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public Map<String, String> getMapHeadData() {
        return mMapHeadData;
    }

    public void setMapHeadData(Map<String, String> mapHeadData) {
        mMapHeadData = mapHeadData;
    }

    /**
     * 只记下地址（头信息用 setMapHeadData 的）；替身不做边播边缓存，标题不显示
     */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
    }

    /**
     * 列表中的位置与标记只供库的列表播放使用，替身不用
     */
    public void setPlayPosition(int playPosition) {
    }

    public void setPlayTag(String playTag) {
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    public void startPlayLogic() {
        GSYVideoManager.instance().setCurrent(this);
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnCompletionListener(this);
        } else {
            mMediaPlayer.reset();
        }
        mPauseBeforePrepared = false;
        setStateAndUi(CURRENT_STATE_PREPAREING);
        try {
            mMediaPlayer.setDataSource(getContext(), Uri.parse(mUrl), mMapHeadData);
            mMediaPlayer.setLooping(mLooping);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // 打不开的地址只记日志、停在准备状态（不在这里同步报错）；播放错误经 onError 异步回来
            Log.e(TAG, "setDataSource " + mUrl, e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mPauseBeforePrepared) {
            setStateAndUi(CURRENT_STATE_PAUSE);
        } else {
            mp.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && mCurrentState == CURRENT_STATE_PLAYING) {
            setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END
                && mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            mPauseBeforePrepared = true;
        } else if (mMediaPlayer != null && (mCurrentState == CURRENT_STATE_PLAYING
                || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START)) {
            mMediaPlayer.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            mPauseBeforePrepared = false;
        } else if (mMediaPlayer != null && mCurrentState == CURRENT_STATE_PAUSE) {
            mMediaPlayer.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /**
     * 停止播放回到初始状态，仍是 GSYVideoManager 的当前控件
     */
    public void onVideoReset() {
        releaseMediaPlayer();
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void release() {
        releaseMediaPlayer();
        GSYVideoManager.instance().clearCurrent(this);
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public int getCurrentPositionWhenPlaying() {
        if (mMediaPlayer != null && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE
                || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START)) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 本机接收速度（两次调用之间的字节差）
     */
    public String getNetSpeedText() {
        long rx = TrafficStats.getTotalRxBytes();
        if (rx == TrafficStats.UNSUPPORTED) {
            rx = 0;
        }
        long now = SystemClock.elapsedRealtime();
        long speed = 0;
        if (mLastRxTime > 0 && now > mLastRxTime) {
            speed = Math.max(0, rx - mLastRxBytes) * 1000 / (now - mLastRxTime) / 1024;
        }
        mLastRxBytes = rx;
        mLastRxTime = now;
        return speed + " KB/s";
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        mHandler.removeCallbacks(mProgressTask);
        if (state == CURRENT_STATE_PLAYING) {
            startProgressTimer();
        }
        resolveUIState(state);
    }

    protected void resolveUIState(int state) {
        // 库自己的加载视图：准备中/缓冲中显示，其他状态隐藏
        setViewShowState(mLoadingView, state == CURRENT_STATE_PREPAREING
                || state == CURRENT_STATE_PLAYING_BUFFERING_START ? VISIBLE : INVISIBLE);
        switch (state) {
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                changeUiToPlayingBufferingShow();
                break;
            case CURRENT_STATE_PAUSE:
                mHandler.removeCallbacks(mDismissControlTask);
                setViewShowState(mBottomContainer, VISIBLE);
                break;
            case CURRENT_STATE_ERROR:
                changeUiToError();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                changeUiToCompleteShow();
                break;
        }
        updateStartImage();
    }

    protected void changeUiToPreparingShow() {
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    protected void changeUiToPlayingShow() {
        setViewShowState(mBottomContainer, VISIBLE);
        startDismissControlViewTimer();
    }

    protected void changeUiToPlayingBufferingShow() {
        setViewShowState(mBottomContainer, INVISIBLE);
    }

    protected void changeUiToError() {
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    protected void changeUiToCompleteShow() {
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    protected void updateStartImage() {
        if (mStartButton != null) {
            mStartButton.setActivated(mCurrentState == CURRENT_STATE_PLAYING);
        }
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void startProgressTimer() {
        mHandler.removeCallbacks(mProgressTask);
        mHandler.postDelayed(mProgressTask, PROGRESS_INTERVAL);
    }

    /**
     * 进度循环每次走到这里：按播放位置更新底部进度条
     */
    protected void loopSetProgressAndTime() {
        if (mMediaPlayer != null && mBottomProgressBar != null && mMediaPlayer.getDuration() > 0) {
            mBottomProgressBar.setProgress(
                    (int) (getCurrentPositionWhenPlaying() * 100L / mMediaPlayer.getDuration()));
        }
    }

    protected void startDismissControlViewTimer() {
        mHandler.removeCallbacks(mDismissControlTask);
        mHandler.postDelayed(mDismissControlTask, DISMISS_CONTROL_TIME);
    }

    protected void onClickUiToggle() {
        if (mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE) {
            mDismissControlTask.run();
        } else {
            setViewShowState(mBottomContainer, VISIBLE);
            startDismissControlViewTimer();
        }
    }

    /**
     * 双击：播放中暂停，暂停中继续
     */
    protected void touchDoubleUp() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
        }
    }

    /**
     * 替身没有拖动进度的弹窗，拖动显示在底部进度条上
     */
    protected void dismissProgressDialog() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDownPosition = getCurrentPositionWhenPlaying();
                mChangePosition = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - mDownX;
                if (!mChangePosition) {
                    touchSurfaceMoveFullLogic(Math.abs(deltaX), Math.abs(event.getY() - mDownY));
                }
                touchSurfaceMove(deltaX, event.getY() - mDownY, event.getY());
                break;
            case MotionEvent.ACTION_UP:
                touchSurfaceUp();
                break;
        }
        return true;
    }

    /**
     * 横向移动超过触摸阈值时开始拖动进度
     */
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        if (absDeltaX > ViewConfiguration.get(getContext()).getScaledTouchSlop() && absDeltaX >= absDeltaY) {
            mChangePosition = true;
        }
    }

    /**
     * 拖过整个屏幕宽度等于整段时长
     */
    protected void touchSurfaceMove(float deltaX, float deltaY, float y) {
        if (!mChangePosition || mMediaPlayer == null || mMediaPlayer.getDuration() <= 0) {
            return;
        }
        int duration = mMediaPlayer.getDuration();
        int width = getResources().getDisplayMetrics().widthPixels;
        mSeekTimePosition = (int) Math.max(0, Math.min(duration, mDownPosition + deltaX * duration / width));
        if (mBottomProgressBar != null) {
            mBottomProgressBar.setProgress((int) (mSeekTimePosition * 100L / duration));
        }
    }

    protected void touchSurfaceUp() {
        if (mChangePosition && mMediaPlayer != null && mMediaPlayer.getDuration() > 0
                && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)) {
            mMediaPlayer.seekTo(mSeekTimePosition);
        }
        mChangePosition = false;
        dismissProgressDialog();
    }
}
