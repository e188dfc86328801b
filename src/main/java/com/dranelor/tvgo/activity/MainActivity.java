/*
 * Plays live TV channels fetched over HTTP. It loads a category list first, then the channel list
 * of one category at a time, shows both in two vertical lists, and plays the chosen channel's
 * stream in a VideoView. Every network callback posts its result to one Handler, which parses the
 * JSON on the main thread. The same Handler runs the timers for menu auto-hide, the net-speed
 * readout, periodic play reports and a 10-second stall fallback. The category being browsed and
 * the category being played are tracked separately, and mPlayList keeps a copy of the played
 * channels so that browsing never disturbs playback. A stalled or failed stream first drops from
 * HD to SD, and otherwise moves on to the next channel, crossing into the next category when
 * needed.
 */
package com.dranelor.tvgo.activity;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.adatper.AdapterRecyclerCategory;
import com.dranelor.tvgo.adatper.AdapterSubRecyclerCategory;
import com.dranelor.tvgo.bean.Category;
import com.dranelor.tvgo.bean.Channel;
import com.dranelor.tvgo.bean.LogBean;
import com.dranelor.tvgo.bean.TvResponse;
import com.dranelor.tvgo.cons.UserSession;
import com.dranelor.tvgo.interf.OnItemClickListener;
import com.dranelor.tvgo.interf.OnItemSelectListener;
import com.dranelor.tvgo.utils.LogSwitch;
import com.dranelor.tvgo.utils.NetWorkUtils;
import com.dranelor.tvgo.utils.ViewReset;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Remote keys in onKeyDown switch between three modes: plain playback, the channel menu (menuLay)
 * and the quality panel (settingLay). What a key does depends on which of the two layouts is
 * visible.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    /**
     * Message codes for the handler below, one per job. Several cases remove their own code before
     * re-posting it, so at most one delayed copy of that code is pending at a time.
     */
    private static final int Flag_Get_Category = 1;
    private static final int Flag_Get_Channel = 2;
    private static final int Flag_Get_NetSpeed = 3;
    private static final int Flag_Start_Play = 4;
    private static final int Flag_Hide_Menu = 5;
    private static final int Flag_sendPlayInfo = 6;
    private static final int Flag_ChangePlay = 7;
    private static final int Flag_Interval = 8;

    @BindView(R.id.iv_player_loading)
    ImageView ivPlayerLoading;
    @BindView(R.id.recycler_category)
    RecyclerView recyclerCategory;
    @BindView(R.id.recycler_sub_category)
    RecyclerView recyclerSubCategory;
    @BindView(R.id.loading_view)
    FrameLayout loadingView;
    @BindView(R.id.player_bg_loading)
    View playerBgLoading;
    @BindView(R.id.tv_player_title)
    TextView tvPlayerTitle;
    @BindView(R.id.tv_net_speed)
    TextView tvNetSpeed;
    /**
     * Its visibility decides how the arrow, enter and back keys behave. hideMenu makes it
     * INVISIBLE and resetMenu makes it VISIBLE.
     */
    @BindView(R.id.menu_lay)
    LinearLayout menuLay;
    @BindView(R.id.video_view)
    VideoView videoView;
    @BindView(R.id.setting_lay)
    RelativeLayout settingLay;
    @BindView(R.id.rate_lay)
    LinearLayout rateLay;

    private List<Category> mCategoryList;//所有分类列表
    private List<Channel> mChannelList;//所选分类下的所有频道列表
    private List<Channel> mPlayList;//当前播放的频道列表（因为可能用户改变分类但是并没有改变播放频道，需要用这个列表获得播放频道的url）；

    private AdapterRecyclerCategory mAdapterCategory;
    private AdapterSubRecyclerCategory mAdapterChannel;

    /**
     * mPlayCatePos indexes mCategoryList and mPlayChannelPos indexes mPlayList. The starting -1
     * for mSelectCatePos differs from every real position, so the first resetMenu copies
     * mPlayCatePos into it.
     */
    private int mPlayCatePos = 0;//播放分类position
    private int mSelectCatePos = -1;//用户选择的分类position
    private int mPlayChannelPos = 0;//播放频道position
    private boolean autoPlay = true;//进入程序时的自动播放
    /**
     * Quality codes are 0 for HD and 1 for SD, matching the tags that setRateLay passes to
     * addRate. mCurrRate stays -1 until setRateLay first runs.
     */
    private int mUserRate = 0;//用户的视频质量选择，默认是高清
    private int mCurrRate = -1;//当前播放的视频质量
    /**
     * Used when autoPlay fires after a category change. true starts at the first channel, false at
     * the last, so stepping down past a category's first channel lands on the previous category's
     * last one.
     */
    private boolean playFromStart = true;//播放列表时是向上还是向下
    /**
     * Makes repeated buffering-start events during one stall arm only a single delayed
     * Flag_ChangePlay.
     */
    private boolean hasSendChangeMessage = false;//是否已发送切换播放源的延时消息

    /**
     * getChannel looks up a category id here before going to the network; a non-empty entry skips
     * the request.
     */
    private SparseArray<List<Channel>> mCacheMap;//按分类id缓存的频道列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView so that the @BindView fields resolve against the inflated
        // layout.
        ButterKnife.bind(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // setLoadingAnim reads this drawable back and does nothing while it is null, so spinner
        // requests made before the first focus change are dropped.
        ivPlayerLoading.setImageResource(R.drawable.loading_anim);
    }

    @Override
    public void initView() {
        // These list objects are created once and handed to the adapters. Later code only clears
        // and refills them in place, so the adapters keep reading the same instances.
        mCategoryList = new ArrayList<>();
        mChannelList = new ArrayList<>();
        mPlayList = new ArrayList<>();
        mCacheMap = new SparseArray<>();
        mAdapterCategory = new AdapterRecyclerCategory(this, mCategoryList, recyclerCategory);
        mAdapterChannel = new AdapterSubRecyclerCategory(this, mChannelList, recyclerSubCategory);

        LinearLayoutManager mLayoutCategory = new LinearLayoutManager(this);
        mLayoutCategory.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerCategory.setLayoutManager(mLayoutCategory);
        // The category list reports selection rather than clicks, so moving the cursor onto a
        // category already loads its channels. A channel needs a click before it plays.
        mAdapterCategory.setmListener(mOnCategorySelectListener);
        recyclerCategory.setAdapter(mAdapterCategory);

        LinearLayoutManager mLayoutChannel = new LinearLayoutManager(this);
        mLayoutChannel.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerSubCategory.setLayoutManager(mLayoutChannel);
        mAdapterChannel.setItemClickListener(mOnChannelClickListener);
        recyclerSubCategory.setAdapter(mAdapterChannel);

        // Only the background cover is hidden here. The spinner stays until the info listener sees
        // rendering start or buffering end.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {//视频准备就绪后调用
            @Override
            public void onPrepared(MediaPlayer mp) {
                playerBgLoading.setVisibility(View.GONE);
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {//视频开始缓冲与结束缓冲时调用
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    // A stall shows the spinner and, once per stall, arms a 10-second
                    // Flag_ChangePlay fallback. Info code 704 takes the same path.
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START://开始缓冲
                    case 704:
                        loadingView.setVisibility(View.VISIBLE);
                        setLoadingAnim(true);
                        if (!hasSendChangeMessage) {
                            hasSendChangeMessage = true;
                            LogSwitch.i(TAG, "send change message");
                            handler.removeMessages(Flag_ChangePlay);
                            handler.sendEmptyMessageDelayed(Flag_ChangePlay, 10 * 1000);
                        }
                        break;
                    // Frames are flowing, so the pending fallback is cancelled and successful
                    // becomes 1 for the next play report. All loading overlays are hidden.
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END://开始播放
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        LogSwitch.i(TAG, "clear change message");
                        hasSendChangeMessage = false;
                        handler.removeMessages(Flag_ChangePlay);
                        successful = 1;
                        playerBgLoading.setVisibility(View.GONE);
                        tvPlayerTitle.setVisibility(View.GONE);
                        setLoadingAnim(false);
                        loadingView.setVisibility(View.GONE);
                        break;
                }
                // Returning false reports the event as not handled.
                return false;
            }
        });
        // An error switches source at once instead of waiting 10 seconds. Returning true tells
        // VideoView the error is handled, so it does not show its own error dialog.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {//出错后调用
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogSwitch.i(TAG, "send change message");
                hasSendChangeMessage = true;
                handler.removeMessages(Flag_ChangePlay);
                handler.sendEmptyMessage(Flag_ChangePlay);
                return true;
            }
        });
        // The menu is shown at startup and hides itself after 10 seconds unless a key restarts the
        // timer.
        showMenu();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled. Any key that does not return true here falls through to
        // super.onKeyDown. While the menu is visible, up, down and right only restart its hide
        // timer and then fall through.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                // With the menu open, left keeps it open. If focus is inside the channel list, the
                // category adapter is asked to take focus.
                case KeyEvent.KEYCODE_DPAD_LEFT://方向键左
                    if (menuLay.getVisibility() == View.VISIBLE) {
                        showMenu();
                        if (recyclerSubCategory.findFocus() != null) {
                            mAdapterCategory.setFocus();
                        }
                        return true;
                    }
                    break;
                // With both menu and settings hidden, up goes to the next channel
                // (changeChannel(true)) and down goes to the previous one.
                case KeyEvent.KEYCODE_DPAD_UP://方向键上
                    if (menuLay.getVisibility() == View.VISIBLE) {
                        showMenu();
                    } else if (settingLay.getVisibility() != View.VISIBLE) {
                        changeChannel(true);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT://方向键右
                    if (menuLay.getVisibility() == View.VISIBLE) {
                        showMenu();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN://方向键下
                    if (menuLay.getVisibility() == View.VISIBLE) {
                        showMenu();
                    } else if (settingLay.getVisibility() != View.VISIBLE) {
                        changeChannel(false);
                        return true;
                    }
                    break;
                // When the menu or settings panel is showing, hideMenu runs and the key continues
                // to super. Otherwise the key opens the menu and is consumed.
                case KeyEvent.KEYCODE_DPAD_CENTER: //中心键
                case KeyEvent.KEYCODE_ENTER:
                    if (menuLay.getVisibility() == View.VISIBLE || settingLay.getVisibility() == View.VISIBLE) {
                        hideMenu();
                    } else {
                        showMenu();
                        return true;
                    }
                    break;
                // Back closes the menu first, then the settings panel, and exits only on a second
                // press within 3000 ms. Example: a press at 10000 ms is stored; a second at 11500
                // ms (1500 < 3000) exits, while one at 14000 ms (4000 ms apart) is stored again
                // and shows the toast.
                case KeyEvent.KEYCODE_BACK:
                    if (menuLay.getVisibility() == View.VISIBLE) {
                        hideMenu();
                        return true;
                    }
                    if (settingLay.getVisibility() == View.VISIBLE) {
                        hideSetting();
                        return true;
                    } else if (System.currentTimeMillis() - lastBackTime < 3000) {
                        finish();
                        System.exit(0);
                        return true;
                    } else {
                        lastBackTime = System.currentTimeMillis();
                        Toast.makeText(this, "再按一次退出播放", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                // Menu opens quality settings only while the channel menu is hidden. showSetting
                // returns early until a channel has filled rateLay.
                case KeyEvent.KEYCODE_MENU:
                    if (menuLay.getVisibility() != View.VISIBLE) {
                        showSetting();
                        return true;
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts at 0, so the first back press is far more than 3000 ms after it and only shows the
     * toast.
     */
    private long lastBackTime;

    /**
     * Created on the main thread with no explicit Looper, so it runs there. OkHttp callbacks come
     * in on background threads and pass their results through this handler before any view is
     * touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Flag_Get_Category://获取分类
                    // A null obj comes either from a delayed retry or from a response without a
                    // body; both request the list again. Otherwise obj holds the JSON body as a
                    // String.
                    if (msg.obj == null) {
                        getCategory();
                    } else {
                        String resCate = msg.obj.toString();
                        TvResponse<List<Category>> tvResCate = JSONObject.parseObject(resCate, new TypeReference<TvResponse<List<Category>>>() {
                        });
                        // Status 0 means success. Any other status retries after 5 seconds.
                        if (tvResCate.status == 0) {
                            setCategory(tvResCate.data);
                        } else {
                            Log.d(TAG, "get category fail, status = " + tvResCate.status);
                            handler.sendEmptyMessageDelayed(Flag_Get_Category, 5000);
                        }
                    }
                    break;
                case Flag_Get_Channel://获取频道列表
                    if (msg.obj == null) {
                        // A retry fetches the category waiting to play (autoPlay), else the one selected
                        // when the retry runs.
                        getChannel(autoPlay ? mPlayCatePos : mSelectCatePos);
                    } else {
                        String resChannel = msg.obj.toString();
                        TvResponse<List<Channel>> tvResChannel = JSONObject.parseObject(resChannel, new TypeReference<TvResponse<List<Channel>>>() {
                        });
                        if (tvResChannel.status == 0) {
                            setChannel(tvResChannel.data);
                        } else {
                            Log.d(TAG, "get channel fail, status = " + tvResChannel.status);
                            handler.sendEmptyMessageDelayed(Flag_Get_Channel, 5000);
                        }
                    }
                    break;
                // Refreshes the speed text every 500 ms while the spinner runs.
                // setLoadingAnim(false) ends the loop by removing this code, and removing it here
                // first keeps repeated starts from running parallel loops.
                case Flag_Get_NetSpeed://获取网速
                    handler.removeMessages(Flag_Get_NetSpeed);
                    tvNetSpeed.setText(NetWorkUtils.getNetState(false));
                    handler.sendEmptyMessageDelayed(Flag_Get_NetSpeed, 500);
                    break;
                case Flag_Start_Play://开始播放
                    setPlay();
                    break;
                case Flag_Hide_Menu://隐藏菜单
                    hideMenu();
                    break;
                // A null obj is the 3-second retry after a failed report, so the report is sent
                // again. Otherwise the server's logId is kept, so later reports in the same play
                // session carry it.
                case Flag_sendPlayInfo://发送播放信息
                    handler.removeMessages(Flag_sendPlayInfo);
                    if (msg.obj == null) {
                        sendPlayInfo(false);
                    } else {
                        String resLog = msg.obj.toString();
                        TvResponse<LogBean> tvResLog = JSONObject.parseObject(resLog, new TypeReference<TvResponse<LogBean>>() {
                        });
                        if (tvResLog.status == 0 && tvResLog.data != null) {
                            logId = tvResLog.data.logId;
                        }
                    }
                    break;
                // The stream has stalled for 10 seconds or failed. If it is playing HD and an SD
                // URL exists, it drops to SD. Otherwise it moves to the next channel. changed is
                // set first so the final report that changeChannel sends for the old channel
                // carries 1; setPlay then resets it to 0.
                case Flag_ChangePlay://切换播放源
                    LogSwitch.i(TAG, "msg change play");
                    handler.removeMessages(Flag_ChangePlay);
                    Channel playChannel = mPlayList.get(mPlayChannelPos);
                    if (mCurrRate == 0 && !TextUtils.isEmpty(playChannel.getUrl())) {
                        changeRate();
                    } else {
                        changed = 1;
                        changeChannel(true);
                    }
                    // Cleared so that a later stall can arm a new fallback.
                    hasSendChangeMessage = false;
                    break;
                // Reports playback every 10 seconds. setPlay posts this code immediately, and the
                // removeMessages call keeps a single loop when setPlay runs again.
                case Flag_Interval://间隔执行
                    handler.removeMessages(Flag_Interval);
                    sendPlayInfo(false);
                    handler.sendEmptyMessageDelayed(Flag_Interval, 10 * 1000);
                    break;
            }
            // Every message is reported as consumed, including codes with no case.
            return true;
        }
    });

    /**
     * Each call restarts the 10-second hide timer, so any key that calls this keeps the menu up.
     * resetMenu only acts when the menu was hidden.
     */
    private void showMenu() {
        handler.removeMessages(Flag_Hide_Menu);
        handler.sendEmptyMessageDelayed(Flag_Hide_Menu, 10 * 1000);
        resetMenu();
    }

    private void hideMenu() {
        handler.removeMessages(Flag_Hide_Menu);
        menuLay.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs only as the menu goes from hidden to visible, and points the lists back at the playing
     * channel. If another category was being browsed, the channel list is refilled from mPlayList
     * with no network request, so reopening the menu always shows the playing category.
     */
    private void resetMenu() {
        if (menuLay.getVisibility() == View.VISIBLE) {
            return;
        }
        menuLay.setVisibility(View.VISIBLE);
        if (mSelectCatePos != mPlayCatePos) {//选择的分类与播放的分类不一致,显示播放的分类与频道
            mSelectCatePos = mPlayCatePos;
            mAdapterChannel.setSelectPos(mPlayChannelPos, false);
            mAdapterChannel.setFocusPos(mPlayChannelPos, false);
            mChannelList.clear();
            mChannelList.addAll(mPlayList);
            mAdapterChannel.notifyDataSetChanged();
            LinearLayoutManager mLayoutChannel = (LinearLayoutManager) recyclerSubCategory.getLayoutManager();
            mLayoutChannel.scrollToPositionWithOffset(mPlayChannelPos, 0);
            mAdapterCategory.setSelectPos(mPlayCatePos);
        } else {//选择的分类与播放的分类一致
            LinearLayoutManager mLayoutChannel = (LinearLayoutManager) recyclerSubCategory.getLayoutManager();
            int first = mLayoutChannel.findFirstVisibleItemPosition();
            int last = mLayoutChannel.findLastVisibleItemPosition();
            // The adapter calls pass true only when the playing row is already laid out on screen.
            // Otherwise RecyclerView has no view for that row yet, so they pass false and the
            // scroll that follows brings the row into view.
            if (mPlayChannelPos >= first && mPlayChannelPos <= last) {
                mLayoutChannel.scrollToPositionWithOffset(mPlayChannelPos, 0);
                mAdapterChannel.setFocusPos(mPlayChannelPos, true);
                mAdapterChannel.setSelectPos(mPlayChannelPos, true);
            } else {
                mAdapterChannel.setFocusPos(mPlayChannelPos, false);
                mAdapterChannel.setSelectPos(mPlayChannelPos, false);
                mLayoutChannel.scrollToPositionWithOffset(mPlayChannelPos, 0);
            }
        }
    }

    //用户点击了播放按钮
    private OnItemClickListener mOnChannelClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(ViewGroup parents, View fucosView, int position, int Types) {
            sendPlayInfo(true);
            mPlayChannelPos = position;
            mPlayCatePos = mSelectCatePos;
            hideMenu();
            setPlay();
        }
    };

    //用户改变了选则的分类
    private OnItemSelectListener mOnCategorySelectListener = new OnItemSelectListener() {
        @Override
        public void onItemSelect(View view, int position, int type, boolean isSelect) {
            // Only a real selection of a different category starts a fetch; re-selecting the
            // current one does nothing.
            if (isSelect && position != mSelectCatePos) {
                mSelectCatePos = position;
                getChannel(mSelectCatePos);
            }
        }
    };

    @Override
    public void initData() {
        // Only the category list is requested here. Channel lists are loaded later, by the
        // category listener or by a channel change.
        getCategory();
    }

    /**
     * 准备播放
     */
    private void setPlay() {
        // Indexes mChannelList, the list on display, not mPlayList. Callers must therefore make
        // the displayed list the one to play: a menu click, setChannel under autoPlay, or
        // changeChannel after resetMenu has restored it. An out-of-range index returns with
        // nothing changed.
        if (mPlayChannelPos < mChannelList.size()) {
            Channel playChannel = mChannelList.get(mPlayChannelPos);
            if (playChannel.getName() != null) {
                tvPlayerTitle.setText("即将播放：" + playChannel.getName());
            }
        } else {
            return;
        }
        playerBgLoading.setVisibility(View.VISIBLE);
        tvPlayerTitle.setVisibility(View.VISIBLE);
        // Snapshots the displayed list. From here on, startPlay, the stall fallback and the
        // reports use the snapshot, so browsing can replace mChannelList freely.
        mPlayList.clear();
        mPlayList.addAll(mChannelList);
        // Starts a new report session: fresh start time, both flags 0, and logId -1 so the next
        // report does not reuse the previous channel's id.
        startPlayTime = System.currentTimeMillis();
        successful = 0;
        changed = 0;
        logId = -1;
        handler.sendEmptyMessage(Flag_Interval);
        // Must run before startPlay, because it picks mCurrRate from this channel's available
        // URLs.
        setRateLay();
        startPlay();
    }

    /**
     * 开始播放
     */
    private void startPlay() {
        // Also reused on its own for quality changes. It plays mPlayList at mPlayChannelPos with
        // whatever mCurrRate holds.
        if (mPlayChannelPos < mPlayList.size()) {
            loadingView.setVisibility(View.VISIBLE);
            setLoadingAnim(true);
        } else {
            return;
        }
        String url;
        Channel playChannel = mPlayList.get(mPlayChannelPos);
        // && binds tighter than ||, so the HD URL is used when HD is chosen and present, or
        // whenever the SD URL is empty. Example: mCurrRate 1 with an empty SD URL still uses HD;
        // mCurrRate 0 with a null HD URL falls to SD.
        if (mCurrRate == 0 && playChannel.getHdUrl() != null || TextUtils.isEmpty(playChannel.getUrl())) {
            url = playChannel.getHdUrl();
        } else {
            url = playChannel.getUrl();
        }
        setPlayRate();
        // URLs containing this marker get the current local time appended as 14 digits (year to
        // second). The "&" assumes the URL already has a query string.
        if (url.contains("tv189")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            url += "&time=" + dateFormat.format(new Date());
        }
        Log.d(TAG, url);
        // Stops the previous stream before the new path is set on the same VideoView.
        videoView.stopPlayback();
        videoView.setVideoPath(url);//设置视频URI
        videoView.start();
        // Arms the 10-second fallback. The info listener cancels it once rendering starts or
        // buffering ends.
        handler.removeMessages(Flag_ChangePlay);
        handler.sendEmptyMessageDelayed(Flag_ChangePlay, 10 * 1000);
    }

    /**
     * 前置或后置切换频道
     *
     * @param front true 切换到下一个频道，false 切换到上一个频道
     */
    private void changeChannel(boolean front) {
        // front=true moves to the next channel. Both ends wrap: past the last channel of the last
        // category is category 0, and before the first channel of the first category is the last
        // category.
        LogSwitch.i(TAG, "change channel");
        handler.removeMessages(Flag_ChangePlay);
        boolean changeCate = true;
        // resetMenu returns early while the menu is visible, so the menu is forced INVISIBLE to
        // make it run and then given back its old visibility. That puts the playing list back into
        // mChannelList, which the size checks below and setPlay read.
        if (mSelectCatePos != mPlayCatePos) {//正在浏览其他分类（菜单显示或已隐藏）：先恢复播放的分类与频道列表，菜单显示状态不变
            int visibility = menuLay.getVisibility();
            menuLay.setVisibility(View.INVISIBLE);
            resetMenu();
            menuLay.setVisibility(visibility);
        }
        // Reports the outgoing channel before the indexes change. forever=true discards the
        // response.
        sendPlayInfo(true);
        if (front) {
            // Example: with 20 channels at position 19, next moves to the next category with
            // playFromStart true, so setChannel later plays index 0. At position 0, previous moves
            // back with playFromStart false, so it plays that category's last channel.
            if (mPlayChannelPos >= mChannelList.size() - 1) {
                if (mPlayCatePos < mCategoryList.size() - 1) {
                    mPlayCatePos++;
                    autoPlay = true;
                    playFromStart = true;
                } else {
                    mPlayCatePos = 0;
                    autoPlay = true;
                    playFromStart = true;
                }
            } else {
                mPlayChannelPos++;
                changeCate = false;
            }
        } else {
            if (mPlayChannelPos <= 0) {
                if (mPlayCatePos > 0) {
                    mPlayCatePos--;
                    autoPlay = true;
                    playFromStart = false;
                } else {
                    mPlayCatePos = mCategoryList.size() - 1;
                    autoPlay = true;
                    playFromStart = false;
                }
            } else {
                mPlayChannelPos--;
                changeCate = false;
            }
        }
        // A category change is asynchronous. getChannel serves from cache or the network, and
        // setChannel then sees autoPlay and calls setPlay. Within one category, playback starts
        // right away.
        if (changeCate) {
            getChannel(mPlayCatePos);
        } else {
            setPlay();
        }
    }

    //播放数据上报接口
    private long startPlayTime;
    private int successful = 0;
    private int changed = 0;
    private int logId = -1;

    /**
     * Posts a form with the session uuid, start and end times, the channel id and the report
     * flags. With forever=true the response is only closed. Otherwise the body goes to
     * Flag_sendPlayInfo so its logId can be kept. A failure in either mode retries after 3 seconds
     * as a non-forever send.
     */
    private void sendPlayInfo(boolean forever) {
        LogSwitch.i(TAG, "sendPlayInfo");
        Channel channel = mPlayList.get(mPlayChannelPos);
        OkHttpClient client = new OkHttpClient();
        Request.Builder request = new Request.Builder().url("http://tvg.example/log/watch");
        FormBody body = new FormBody.Builder().add("uuid", UserSession.getInstance().getUuid())
                .add("startTime", "" + startPlayTime)
                .add("endTime", "" + System.currentTimeMillis())
                .add("channelId", "" + channel.getId())
                .add("successful", String.valueOf(successful))
                .add("changed", String.valueOf(changed))
                .add("logId", String.valueOf(logId))
                .build();
        request.post(body);
        Call call = client.newCall(request.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on OkHttp's thread. The retry message carries no obj, which the handler
                // reads as "send again".
                handler.sendEmptyMessageDelayed(Flag_sendPlayInfo, 3 * 1000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!forever) {
                    Message msg = new Message();
                    ResponseBody body = response.body();
                    msg.what = Flag_sendPlayInfo;
                    if (body != null) {
                        // string() reads the whole body on this background thread, so only the
                        // String reaches the main thread.
                        msg.obj = body.string();
                        LogSwitch.i(TAG, "log response-->" + body.toString());
                    }
                    handler.sendMessage(msg);
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * 根据当前播放频道显示清晰度
     */
    private void setRateLay() {
        // Builds up to two rows, HD (tag 0) first and SD (tag 1) second, each only when its URL is
        // non-empty. mCurrRate becomes SD when there is no HD, otherwise the user's preference.
        // Example: HD present and mUserRate 1 from an earlier channel gives SD.
        if (mPlayChannelPos < mChannelList.size()) {
            Channel playChannel = mChannelList.get(mPlayChannelPos);
            rateLay.removeAllViews();
            boolean hasHd = false;
            if (!TextUtils.isEmpty(playChannel.getHdUrl())) {
                hasHd = true;
                addRate("高清", 0);
            }
            if (!TextUtils.isEmpty(playChannel.getUrl())) {
                addRate("标清", 1);
            }
            if (!hasHd) {
                mCurrRate = 1;
            } else {
                if (mUserRate == 0) {
                    mCurrRate = 0;
                } else {
                    mCurrRate = 1;
                }
            }
        }
    }

    /**
     * The view tag holds the quality code that the click handler reads back. The row measures
     * 91×50 dp with a 6 dp right margin, converted through ViewReset.dp2px.
     */
    private void addRate(String desc, int mode) {
        View rateView = LayoutInflater.from(this).inflate(R.layout.item_rate, null);
        TextView tv_rate_name = rateView.findViewById(R.id.tv_rate_name);
        tv_rate_name.setText(desc);
        rateView.setTag(mode);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewReset.dp2px(91), ViewReset.dp2px(50));
        lp.rightMargin = ViewReset.dp2px(6);
        rateLay.addView(rateView, lp);
        rateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in mUserRate so later channels that offer HD follow this choice. The
                // stream restarts only if the choice differs from what is playing.
                mUserRate = (int) v.getTag();
                if (mUserRate != mCurrRate) {
                    mCurrRate = mUserRate;
                    startPlay();
                }
            }
        });
    }

    /**
     * 设置当前播放的清晰度
     */
    private void setPlayRate() {
        // Clears every row, then marks the first row for HD or the last for SD. This matches
        // setRateLay, which always adds HD first and SD last; with only one row, both map to it.
        int size = rateLay.getChildCount();
        for (int a = 0; a < size; a++) {
            setRateSelect(rateLay.getChildAt(a), false);
        }
        if (mCurrRate == 0) {
            setRateSelect(rateLay.getChildAt(0), true);
        } else {
            setRateSelect(rateLay.getChildAt(size - 1), true);
        }
    }

    /**
     * 自动切换频道无响应，自动降低清晰度
     */
    private void changeRate() {
        // Acts only while playing HD. It sets mUserRate as well, so setRateLay keeps later
        // channels on SD too.
        LogSwitch.i(TAG, "change rate");
        if (mCurrRate == 0) {
            LogSwitch.i(TAG, "do change rate");
            mUserRate = 1;
            mCurrRate = 1;
            startPlay();
        }
    }

    /**
     * item must be a row inflated from item_rate, since both child ids are looked up in it.
     */
    private void setRateSelect(View item, boolean isSelect) {
        View ivSelect = item.findViewById(R.id.iv_select);
        TextView tvText = item.findViewById(R.id.tv_rate_name);
        if (isSelect) {
            ivSelect.setVisibility(View.VISIBLE);
            tvText.setSelected(true);
            item.setSelected(true);
        } else {
            ivSelect.setVisibility(View.GONE);
            tvText.setSelected(false);
            item.setSelected(false);
        }
    }

    private void showSetting() {//显示设置菜单
        // An empty rateLay means setRateLay has not run yet.
        if (rateLay.getChildCount() == 0) {//还没有播放频道，没有清晰度可选
            return;
        }
        settingLay.setVisibility(View.VISIBLE);
        // Focuses the row for the current quality, using the same first/last mapping as
        // setPlayRate.
        if (mCurrRate == 0) {
            rateLay.getChildAt(0).requestFocus();
        } else {
            rateLay.getChildAt(rateLay.getChildCount() - 1).requestFocus();
        }
    }

    private void hideSetting() {//隐藏设置菜单
        settingLay.setVisibility(View.GONE);
    }

    /**
     * 设置loading动画的播放与停止
     *
     * @param start true 播放动画并刷新网速，false 停止动画
     */
    private void setLoadingAnim(boolean start) {
        // The cast relies on loading_anim being an AnimationDrawable. The drawable is null until
        // onWindowFocusChanged sets it.
        AnimationDrawable loadingDrawable = (AnimationDrawable) ivPlayerLoading.getDrawable();
        if (loadingDrawable == null) return;
        if (start) {
            // Starting the animation also starts the 500 ms speed loop; stopping it removes that
            // loop.
            loadingDrawable.setOneShot(false);
            loadingDrawable.start();
            handler.sendEmptyMessage(Flag_Get_NetSpeed);
        } else {
            loadingDrawable.setOneShot(true);
            loadingDrawable.stop();
            handler.removeMessages(Flag_Get_NetSpeed);
        }
    }

    private Call callCate;

    private void getCategory() {
        //获得分类列表
        if (callCate != null && !callCate.isExecuted()) {
            callCate.cancel();
        }
        OkHttpClient cateClient = new OkHttpClient();
        Request cateRequest = new Request.Builder().url("http://tvg.example/category/list").build();
        callCate = cateClient.newCall(cateRequest);
        callCate.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Keeps retrying every 5 seconds until a response arrives.
                handler.sendEmptyMessageDelayed(Flag_Get_Category, 5000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                ResponseBody body = response.body();
                msg.what = Flag_Get_Category;
                if (body != null) {
                    // Read on OkHttp's thread; the handler parses it on the main thread.
                    msg.obj = body.string();
                    Log.d(TAG, "category response-->" + body.toString());
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Refills the list in place so the adapter's reference stays valid.
     */
    private void setCategory(List<Category> data) {
        mCategoryList.clear();
        mCategoryList.addAll(data);
        mAdapterCategory.notifyDataSetChanged();
    }

    private Call callChannel;

    /**
     * Cancels the previous channel request first, so a slow reply for an earlier category cannot
     * replace the list of a later one.
     */
    private void getChannel(int position) {
        //获取某个分类下的频道列表
        if (callChannel != null) {//取消上一个分类还未返回的请求
            callChannel.cancel();
        }
        if (position >= mCategoryList.size()) return;
        Category category = mCategoryList.get(position);
        List<Channel> channels = mCacheMap.get(category.getId());
        if (channels != null && channels.size() > 0) {//如果缓存中存在这个分类的频道列表
            setChannel(channels);
        } else {
            OkHttpClient channelClient = new OkHttpClient();
            Request channelRequest = new Request.Builder()
                    .url("http://tvg.example/channel/list?categoryId=" + category.getId())
                    .build();
            callChannel = channelClient.newCall(channelRequest);
            callChannel.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Cancelled calls also end up in onFailure. This check stops a replaced
                    // request from scheduling a retry.
                    if (!call.isCanceled())
                        handler.sendEmptyMessageDelayed(Flag_Get_Channel, 5000);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final Message msg = new Message();
                    ResponseBody body = response.body();
                    msg.what = Flag_Get_Channel;
                    if (body != null) {
                        msg.obj = body.string();
                        Log.d(TAG, "channel response-->" + body.toString());
                    }
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Shows the list. The playing row is highlighted and scrolled to the top only when this list
     * belongs to the playing category; otherwise -1 clears the highlight.
     */
    private void setChannel(List<Channel> data) {
        mChannelList.clear();
        mChannelList.addAll(data);
        if (mSelectCatePos == mPlayCatePos) {
            mAdapterChannel.setSelectPos(mPlayChannelPos, false);
        } else {
            mAdapterChannel.setSelectPos(-1, false);
        }
        mAdapterChannel.notifyDataSetChanged();
        if (mSelectCatePos == mPlayCatePos && mAdapterChannel.getItemCount() > 0) {
            LinearLayoutManager mLayoutChannel = (LinearLayoutManager) recyclerSubCategory.getLayoutManager();
            mLayoutChannel.scrollToPositionWithOffset(mPlayChannelPos, 0);//让播放频道显示在列表顶部
        }
        // autoPlay is cleared before setPlay so only one list load starts playback. Example:
        // stepping down from the first channel of category 3 loads category 2 with playFromStart
        // false, so a 15-channel list plays index 14.
        if (autoPlay) {
            autoPlay = false;
            if (playFromStart) {
                mPlayChannelPos = 0;
            } else {
                mPlayChannelPos = mChannelList.size() - 1;
            }
            setPlay();
        }
    }
}
