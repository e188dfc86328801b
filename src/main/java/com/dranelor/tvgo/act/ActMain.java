/*
 * Loads a category list with nested channels, fills a horizontal category row and a channel row,
 * and plays the chosen channel in the video view. Remote keys change channels when the menu is
 * hidden, move focus between the two rows when it is shown, or build a channel number that is
 * looked up after a pause. One Handler runs all delayed work: menu auto-hide, focus retries,
 * number entry, network retries and the paid-access steps. Network replies come back through
 * notifyMessage and notifyError and are told apart by the flag set on each request. When a stored
 * setting matches, an order check decides whether a product dialog and in-app purchase interrupt
 * playback after a free period.
 */
package com.dranelor.tvgo.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.adapter.AdapterCategoryList;
import com.dranelor.tvgo.adapter.AdapterChannelList;
import com.dranelor.tvgo.api.RequestBuilder;
import com.dranelor.tvgo.app.SessionContext;
import com.dranelor.tvgo.bean.Category;
import com.dranelor.tvgo.bean.Channel;
import com.dranelor.tvgo.bean.Product;
import com.dranelor.tvgo.billing.BillingManager;
import com.dranelor.tvgo.constants.Const;
import com.dranelor.tvgo.constants.NetURL;
import com.dranelor.tvgo.task.TaskSendPayLog;
import com.dranelor.tvgo.widget.EmptyControlVideo;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.net.executor.TaskUtil;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.ui.adapter.BaseRecyclerViewAdapter;
import com.bramezo.ui.base.BaseActivity;
import com.bramezo.ui.dialog.CustomToast;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ActMain extends BaseActivity implements DataCallback {

    /**
     * Handler message codes. They are separate from the request flags 2, 3 and 4 that
     * notifyMessage and notifyError compare, even though some of the numbers match.
     */
    private static final int Flag_ChangePlay = 7;
    private static final int Flag_Hide_Menu = 5;
    private static final int Flag_Get_Category = 1;
    private static final int Flag_Focus_Check = 2;

    private static final int Flag_Channel_No = 3;
    private static final int Flag_Channel_No_Hide = 6;

    /**
     * Re-sends the purchase saved under PAY_PURCHASE. notifyError queues it 5 s after a failed
     * save.
     */
    private static final int Flag_Save_Order = 16;
    //检测订单
    private static final int Flag_Check_Order = 8;
    //显示订阅
    private static final int Flag_Show_Pay_Dialog = 9;

    /**
     * Views injected by ButterKnife.bind in onCreate. They are null until then, so every method
     * below relies on onCreate having run first.
     */
    @BindView(R.id.video_view)
    EmptyControlVideo videoView;
    @BindView(R.id.recycler_category)
    RecyclerView recyclerCategory;
    @BindView(R.id.recycler_sub_category)
    RecyclerView recyclerSubCategory;
    @BindView(R.id.channel_no)
    TextView channelNo;
    @BindView(R.id.menu_lay)
    LinearLayout menuLay;

    /**
     * Category row adapter. Its selection change drives CategoryItemClickListener, which swaps the
     * channel row's list.
     */
    private AdapterCategoryList adapterCategoryList;

    /**
     * Channel row adapter. It also holds the channel currently playing, which setCurrentPlay,
     * startPlay and onPause read and write.
     */
    private AdapterChannelList mAdapterChannel;

    //双击退出时间记录
    private long lastBackTime;
    //频道列表刷新后需要选中的位置
    private int needScorllPos = -1;
    /**
     * Rate passed to the player by startPlay before every setPlay call. The shown code never
     * changes it from 0.
     */
    private int mUserRate = 0;

    //最近播放节目的位置记录
    private int lastChannelPos = -1;

    //菜单隐藏时记录的焦点项
    private View menuFocus;
    //列表切换标识
    private boolean isChangeCategory = false;
    //频道号和channel的map，用于频道号切换
    private HashMap<Integer, Channel> channelMap = new HashMap<>();
    //是否正在输入频道号
    private boolean isInChannelNo = false;
    //频道计费
    //订阅dialog
    private AlertDialog payDialog;
    //支付的商品列表
    private List<Product> productsList;
    //选择支付的商品
    private Product chooseProduct;
    /**
     * Tracks which category setChannel steps through. It can move ahead of the category row's
     * visible selection when zapping crosses a category boundary.
     */
    private CategoryItemClickListener mCategoryItemClickListener;

    /**
     * Every case runs on the main thread, so the fields it touches need no locking. removeMessages
     * at the start of a case drops duplicate pending copies of the same code.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Flag_Get_Category:
                    getCategory();
                    break;
                case Flag_Hide_Menu:
                    hideMenuLay();
                    break;
                case Flag_Focus_Check:
                    menuFocusCheck();
                    break;
                case Flag_Channel_No:
                    // Entry is finished: a later digit now starts a new number instead of
                    // appending. Example: keys 1 then 2 leave "12", and channelMap.get(12) selects
                    // that channel's category and then its index in that category.
                    handler.removeMessages(Flag_Channel_No);
                    isInChannelNo = false;
                    String chno = channelNo.getText().toString();
                    if (!TextUtils.isEmpty(chno)) {
                        try {
                            // Integer.valueOf throws on text that cannot be parsed, such as a very
                            // long run of digits. In that case the catch below skips the jump and
                            // the number is still hidden.
                            Channel channel = channelMap.get(Integer.valueOf(chno));
                            if (channel != null) {
                                mCategoryItemClickListener.setCategory(channel.c_index);
                                setChannel(channel.index);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // The hide may already be queued by setCurrentPlay. Checking first avoids
                    // queueing a second one.
                    if (!hasMessages(Flag_Channel_No_Hide))
                        sendEmptyMessageDelayed(Flag_Channel_No_Hide, 1500);

                    break;
                case Flag_Channel_No_Hide:
                    channelNo.setVisibility(View.INVISIBLE);
                    break;

                case Flag_ChangePlay:
                    handler.removeMessages(Flag_ChangePlay);
                    // Switches the player to rate 1 the first time if the current channel has a
                    // url. Otherwise, or when the rate is already non-zero, it moves to the next
                    // channel through the same path as DPAD_UP.
                    Channel currentPaly = mAdapterChannel.getCurrentPlay();
                    if (videoView.getmCurrRate() == 0 && !TextUtils.isEmpty(currentPaly.url))
                        videoView.setmCurrRate(1);
                    else
                        setChannel(lastChannelPos + 1);
                    break;

                case Flag_Show_Pay_Dialog:
                    // The product list is only loaded on this path. A null list here means the
                    // order check has not yet led to a product request.
                    if (productsList == null) {
                        getProductList();
                    } else {
                        showPayDialog();
                    }
                    break;
                case Flag_Check_Order:
                    checkOrder();
                    break;
                case Flag_Save_Order:
                    // Rebuilds the order from preferences instead of keeping it in the message.
                    // The stored copy is cleared only after a successful save reply (flag 4).
                    saveOrder(JSON.parseObject(SharedPreferenceUtil.getInstance().getString("PAY_PURCHASE")));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        ButterKnife.bind(this);
        // Order matters: the views must be bound and scaled before initViews configures them, and
        // initParams starts the network load that fills them.
        scaleViews();
        initViews();
        initParams();
    }

    @Override
    protected void initViews() {
        setScreenOn();
        adapterCategoryList = new AdapterCategoryList(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerCategory.setLayoutManager(linearLayoutManager);
        recyclerCategory.setAdapter(adapterCategoryList);
        // Both rows scroll horizontally, and each adapter keeps a reference to its RecyclerView so
        // it can move focus and selection itself.
        adapterCategoryList.setRecyclerView(recyclerCategory);
        mAdapterChannel = new AdapterChannelList(this);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerSubCategory.setLayoutManager(linearLayoutManager);
        mAdapterChannel.setOnItemClickLitener(mChannelItemClickListener);
        recyclerSubCategory.setAdapter(mAdapterChannel);
        mAdapterChannel.setRecyclerView(recyclerSubCategory);
        videoView.setEventListener(new EmptyControlVideo.VideoEventlListener() {
            @Override
            public void onClick(View v) {
                if (menuLay.isShown()) {
                    hideMenuLay();
                } else {
                    showMenuLay();
                }
            }

            @Override
            public void onChanged() {
                // Reported by the player; treated like DPAD_UP, moving to the next channel.
                setChannel(lastChannelPos + 1);
            }

            @Override
            public void onLongPress() {

            }
        });
        // Touching either row restarts the 10 s auto-hide. Returning false lets normal scrolling
        // and clicks go on.
        View.OnTouchListener touchListener = (view, event) -> {
            showMenuLay();
            return false;
        };
        recyclerCategory.setOnTouchListener(touchListener);
        recyclerSubCategory.setOnTouchListener(touchListener);
    }

    @Override
    protected void initParams() {
        // The request goes out before the category click listener exists. This works only because
        // the reply comes back later through notifyMessage.
        getCategory();
        mCategoryItemClickListener = new CategoryItemClickListener();
        adapterCategoryList.setOnItemClickLitener(mCategoryItemClickListener);
    }

    public void getCategory() {
        // getCategory, checkOrder and getProductList share the one requestID inherited from the
        // base class, so while any of them is still loading, the others return without sending.
        if (DataLoader.getInstance().isHasTask(requestID))
            return;
        ResponseData responseData = RequestBuilder.create(NetURL.URL_CHANNEL_LISTALL).build(InfoType.GET_REQUEST);
        responseData.flag = Flag_Get_Category;
        requestID = DataLoader.getInstance().loadData(this, responseData);
        // Cleared in notifyMessage on success. On failure, notifyError re-queues Flag_Get_Category
        // after 5 s.
        showProgressDialog(null);
    }

    private void hideMenuLay() {
        // Remembers which row item had focus, category row first, so that showMenuLay can give
        // focus back to the same item.
        menuFocus = null;
        View focusView = recyclerCategory.findFocus();
        if (focusView != null) {
            menuFocus = focusView;
        } else {
            focusView = recyclerSubCategory.findFocus();
            if (focusView != null)
                menuFocus = focusView;
        }
        menuLay.setVisibility(View.INVISIBLE);
    }

    private void showMenuLay() {
        // Each call pushes the auto-hide back to 10 s from now, so any menu key or touch keeps the
        // menu open.
        handler.removeMessages(Flag_Hide_Menu);
        if (!menuLay.isShown()) {
            menuLay.setVisibility(View.VISIBLE);
            // With no remembered focus, focus goes to the category row. Flag_Focus_Check then
            // retries every 100 ms until one of the rows really holds focus.
            if (menuFocus == null) {
                adapterCategoryList.setFocus();
            } else {
                menuFocus.requestFocus();
                menuFocus = null;
            }
            handler.sendEmptyMessageDelayed(Flag_Focus_Check, 100);
        }
        handler.sendEmptyMessageDelayed(Flag_Hide_Menu, 10000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.d(TAG, "keyCode:" + keyCode);
        // Digits from both the top-row and numpad keys start channel-number entry in every state,
        // before any menu handling.
        if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) ||
                keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            showChannelNo(keyCode);
            return true;

        }
        // While the menu is shown, keys it does not consume fall through to the default handling
        // at the end.
        if (menuLay.isShown()) {
            if (onMenuLayKeyDown(keyCode))
                return true;
        } else {
            boolean isHandler = true;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    showMenuLay();
                    break;
                // LEFT/RIGHT go to the player's changeChannel. UP/DOWN step through the channel
                // list by position, crossing into the next or previous category through
                // setChannel.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (videoView != null)
                        videoView.changeChannel(false);
                    else
                        isHandler = false;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (videoView != null)
                        videoView.changeChannel(true);
                    else
                        isHandler = false;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    setChannel(lastChannelPos + 1);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    setChannel(lastChannelPos - 1);
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Double-back exit: the first press, or one more than 3000 ms after the last,
                    // only shows a toast. A second press within 3 s is passed to the default
                    // handling.
                    if (System.currentTimeMillis() - lastBackTime > 3 * 1000) {
                        lastBackTime = System.currentTimeMillis();
                        showMessage(getString(R.string.press_again_exit), Toast.LENGTH_SHORT);
                    } else {
                        isHandler = false;
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    showMenuLay();
                    break;
                default:
                    isHandler = false;
                    break;
            }
            if (isHandler)
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void showChannelNo(int keyCode) {
        handler.removeMessages(Flag_Channel_No);
        handler.removeMessages(Flag_Channel_No_Hide);
        // A fresh entry clears the old text. Digits typed while isInChannelNo is set and the label
        // is visible are appended.
        if (!channelNo.isShown() || !isInChannelNo) {
            isInChannelNo = true;
            channelNo.setVisibility(View.VISIBLE);
            channelNo.setText("");
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Turns a key code into its digit, e.g. KEYCODE_5 minus KEYCODE_0 gives 5. Numpad keys
            // are offset from KEYCODE_NUMPAD_0 the same way.
            keyCode -= KeyEvent.KEYCODE_0;
        } else if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            keyCode -= KeyEvent.KEYCODE_NUMPAD_0;
        }
        channelNo.setText(channelNo.getText().toString() + keyCode);
        // Each digit restarts the 2 s timer. The number is looked up only after 2 s with no new
        // digit.
        handler.sendEmptyMessageDelayed(Flag_Channel_No, 2 * 1000);
    }

    private boolean onMenuLayKeyDown(int keyCode) {
        boolean isHandler = false;
        // Any key while the menu is open counts as activity and restarts the auto-hide timer.
        showMenuLay();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                hideMenuLay();
                isHandler = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                View focusView = recyclerSubCategory.findFocus();
                if (focusView != null) {
                    Object tag = focusView.getTag();
                    // The focused item's tag is compared as its position. RIGHT on the last
                    // channel moves to the next category and sets needScorllPos to 0, so
                    // setChannels selects that list's first item.
                    if (tag != null && (Integer) tag + 1 == mAdapterChannel.getItemCount() && adapterCategoryList.hasNext()) {
                        adapterCategoryList.setNextFocus();
                        needScorllPos = 0;
                        isHandler = true;
                    }
                } else if (!adapterCategoryList.hasNext()) {
                    //已是最后一个分类，消费按键
                    isHandler = true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                focusView = recyclerSubCategory.findFocus();
                if (focusView != null) {
                    Object tag = focusView.getTag();
                    if (tag != null && (Integer) tag == 0 && adapterCategoryList.hasLast()) {
                        adapterCategoryList.setLastFocus();
                        // LEFT on the first channel goes to the previous category.
                        // Integer.MAX_VALUE is handed to setSelected by setChannels to select from
                        // the far end of the new list.
                        needScorllPos = Integer.MAX_VALUE;
                        isHandler = true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                focusView = recyclerCategory.findFocus();
                if (focusView != null) {
                    // UP from the category row moves focus into the channel row, at the first
                    // visible channel rather than at position 0.
                    mAdapterChannel.setFocus(mAdapterChannel.getFirstVisiblePosition());
                    isHandler = true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                focusView = recyclerSubCategory.findFocus();
                if (focusView != null) {
                    adapterCategoryList.setFocus();
                    isHandler = true;
                }
                break;
        }
        return isHandler;
    }

    @Override
    public void notifyMessage(ResponseData requestData, ResponseData responseData) throws Exception {
        // Category reply. Each channel gets its category index and its position, and channelMap is
        // keyed by channel number, so when numbers repeat, the later channel wins.
        if (requestData.flag == Flag_Get_Category) {
            removeProgressDialog();
            List<Category> categoryList = JSON.parseArray(responseData.data.toString(), Category.class);
            if (categoryList != null) {
                int channel_no = SharedPreferenceUtil.getInstance().getInt("LAST_CHANNEL_NO", -1);
                //点击历史记录打开时播放它的频道（按频道 id，只用一次），否则恢复上次播放的频道号
                int channel_id = SharedPreferenceUtil.getInstance().getInt("LAST_CHANNEL_ID", -1);
                SharedPreferenceUtil.getInstance().removeValue("LAST_CHANNEL_ID");
                for (int i = 0; i < categoryList.size(); i++) {
                    Category category = categoryList.get(i);
                    if (category.channelDtos != null && category.channelDtos.size() > 0) {
                        for (int j = 0; j < category.channelDtos.size(); j++) {
                            Channel channel = category.channelDtos.get(j);
                            channel.c_index = i;
                            channel.index = j;
                            channelMap.put(channel.no, channel);
                            // Every matching channel calls startPlay, so if several match, the
                            // last one in list order is what plays and is selected.
                            if (channel_id != -1 ? channel_id == channel.id : channel_no == channel.no) {
                                adapterCategoryList.setInitPos(channel.c_index);
                                mAdapterChannel.setCurrentPlay(channel);
                                needScorllPos = channel.index;
                                lastChannelPos = needScorllPos;
                                startPlay();
                            }
                        }
                    }
                }
                // Setting the list after the loop lets setInitPos, set above, decide which
                // category is selected first.
                adapterCategoryList.setList(categoryList);
                showMenuLay();
                // The whole paid-access path runs only when the stored CHANNEL_NAME equals this
                // literal. Otherwise nothing below is scheduled.
                if ("555555".equals(SharedPreferenceUtil.getInstance().getString("CHANNEL_NAME"))) {
                    // The pay dialog is queued after FREE_TIME milliseconds, with a default of
                    // Const.Default_Free_Time seconds times 1000. A later successful order check
                    // removes it.
                    handler.sendEmptyMessageDelayed(Flag_Show_Pay_Dialog, SharedPreferenceUtil.getInstance().getLong("FREE_TIME", Const.Default_Free_Time * 1000L));
                    String json = SharedPreferenceUtil.getInstance().getString("PAY_PURCHASE");
                    JSONObject object = null;
                    try {
                        if (!TextUtils.isEmpty(json)) {
                            object = JSON.parseObject(json);
                        }
                    } catch (Exception e) {
                        // A stored purchase that cannot be parsed is wiped. object stays null, so
                        // an order check runs instead.
                        SharedPreferenceUtil.getInstance().setString("PAY_PURCHASE", "");
                    }
                    if (object == null) {
                        checkOrder();
                    } else {
                        saveOrder(object);
                    }
                }
            }
        } else if (requestData.flag == 2) {
            //检测订单结果
            boolean isOrder = false;
            // Order check reply. status 1 cancels the queued pay dialog and schedules another
            // check in 24 h (24·60·60·1000 = 86,400,000 ms). Anything else requests the product
            // list.
            JSONObject object = JSON.parseObject(responseData.data.toString());
            if (object != null && object.containsKey("status")) {
                if (object.getIntValue("status") == 1) {
                    isOrder = true;
                    handler.removeMessages(Flag_Show_Pay_Dialog);
                    handler.sendEmptyMessageDelayed(Flag_Check_Order, 24 * 60 * 60 * 1000);
                }
            }
            if (!isOrder)
                getProductList();
        } else if (requestData.flag == 3) {
            //商品列表结果
            List<Product> list = JSON.parseArray(responseData.data.toString(), Product.class);
            // Products without a code cannot be matched to SKUs and are dropped. If none remain,
            // the pay dialog is cancelled. If the reply fails to parse, productsList stays null.
            if (list != null) {
                productsList = new ArrayList<>();
                for (Product product : list) {
                    if (!TextUtils.isEmpty(product.code))
                        productsList.add(product);
                }
                if (productsList.size() > 0) {
                    queryInAppSkuList();
                } else {
                    handler.removeMessages(Flag_Show_Pay_Dialog);
                }
            }
        } else if (requestData.flag == 4) {
            //保存订单结果
            SharedPreferenceUtil.getInstance().setString("PAY_PURCHASE", "");
        }
    }

    @Override
    public void notifyError(ResponseData requestData, ResponseData responseData, Exception exception) {
        if (requestData.flag == Flag_Get_Category) {
            // Only the category load and the order save retry here, each after 5 s. Order-check
            // and product-list failures are not retried in this method.
            handler.sendEmptyMessageDelayed(Flag_Get_Category, 5000);
        } else if (requestData.flag == 4) {
            handler.sendEmptyMessageDelayed(Flag_Save_Order, 5000);
        }
    }

    private void saveOrder(JSONObject order) {
        RequestBuilder builder = RequestBuilder.create(NetURL.URL_ORDER_SAVE);
        // The order JSON fields become request parameters. This request does not set requestID, so
        // it is not blocked by, and does not block, the other loads.
        builder.addParams(order);
        ResponseData responseData = builder.build(InfoType.GET_REQUEST);
        responseData.flag = 4;
        DataLoader.getInstance().loadData(this, responseData);
    }

    private void checkOrder() {
        if (DataLoader.getInstance().isHasTask(requestID))
            return;
        RequestBuilder builder = RequestBuilder.create(NetURL.URL_ORDER_CHECK);
        // Both order requests send the session user's uuid. Their flags, 2 and 3, route the
        // replies in notifyMessage.
        builder.addParam("uuid", SessionContext.getUserUuid());
        ResponseData responseData = builder.build(InfoType.GET_REQUEST);
        responseData.flag = 2;
        requestID = DataLoader.getInstance().loadData(this, responseData);
    }

    private void getProductList() {
        if (DataLoader.getInstance().isHasTask(requestID))
            return;
        RequestBuilder builder = RequestBuilder.create(NetURL.URL_ORDER_LIST_PRODUCT);
        builder.addParam("uuid", SessionContext.getUserUuid());
        ResponseData responseData = builder.build(InfoType.GET_REQUEST);
        responseData.flag = 3;
        requestID = DataLoader.getInstance().loadData(this, responseData);
    }

    private void menuFocusCheck() {
        // Stops retrying once the menu is hidden. Otherwise it keeps setting focus on the category
        // row every 100 ms until one of the rows reports focus.
        if (!menuLay.isShown())
            return;
        handler.removeMessages(Flag_Focus_Check);
        View focusView = recyclerCategory.findFocus();
        if (focusView == null) {
            focusView = recyclerSubCategory.findFocus();
        }
        if (focusView == null) {
            adapterCategoryList.setFocus();
            handler.sendEmptyMessageDelayed(Flag_Focus_Check, 100);
        }
    }

    private void setChannels(List<Channel> list) {
        mAdapterChannel.setList(list);
        // The 100 ms delay gives the new list time to lay out before an item is selected.
        // needScorllPos is cleared after use, so only the next list swap honours it.
        handler.postDelayed(() -> {
            if (needScorllPos != -1) {
                mAdapterChannel.setSelected(needScorllPos, true);
                needScorllPos = -1;
            } else {
                mAdapterChannel.setSelected(0, false);
                handler.sendEmptyMessageDelayed(Flag_Focus_Check, 100);
            }
            // If nothing is playing yet, for example when no saved channel matched, the first
            // channel of the shown list starts.
            if (mAdapterChannel.getCurrentPlay() == null) {
                setChannel(0);
            }
        }, 100);
    }

    @Override
    public void preExecute(ResponseData requestData) {

    }

    private void setChannel(int pos) {
        // -1 means "step back past the first channel": the previous category becomes current and
        // its last channel is chosen. Example: with 8 channels there, pos becomes 7.
        if (pos == -1) {
            List<Channel> channels = mCategoryItemClickListener.getLastChannels();
            if (channels == null) {
                return;
            } else {
                pos = channels.size() - 1;
            }
        }
        // getLastChannels and getNextChannels move the listener's category as a side effect. This
        // call must come after the -1 step so that it reads the category just moved to.
        List<Channel> channels = mCategoryItemClickListener.getCurrChannels();
        if (channels == null) {
            return;
        }
        // Stepping past the end wraps into the next category at position 0. Example: with 10
        // channels and lastChannelPos 9, UP calls setChannel(10) and plays the next category's
        // first channel.
        if (pos >= channels.size()) {
            channels = mCategoryItemClickListener.getNextChannels();
            if (channels == null) {
                return;
            } else {
                pos = 0;
            }
        }

        // When the stepped list is the one shown, the old and new rows are redrawn. Otherwise
        // playback changes category while the row still shows the old list, and only the first
        // such step clears the highlight and the remembered menu focus.
        if (channels.equals(mAdapterChannel.getList())) {
            setCurrentPlay(channels.get(pos));
            if (lastChannelPos > -1 && lastChannelPos != pos) {
                mAdapterChannel.notifyItemChanged(lastChannelPos);
            }
            lastChannelPos = pos;
            mAdapterChannel.notifyItemChanged(lastChannelPos);
            isChangeCategory = false;
        } else {
            //分类切换
            setCurrentPlay(channels.get(pos));
            if (!isChangeCategory) {
                if (lastChannelPos > -1 && lastChannelPos != pos) {
                    mAdapterChannel.notifyItemChanged(lastChannelPos);
                }
                isChangeCategory = true;
                menuFocus = null;
            }
            lastChannelPos = pos;
        }
    }

    private void setCurrentPlay(Channel channel) {
        // Picking the channel that is already playing does nothing, so playback does not restart
        // and the number label is not shown again.
        if (channel == null || channel.equals(mAdapterChannel.getCurrentPlay()))
            return;
        channelNo.setVisibility(View.VISIBLE);
        channelNo.setText("" + channel.no);
        // The channel number shows for 1.5 s after each switch and is hidden by
        // Flag_Channel_No_Hide.
        handler.sendEmptyMessageDelayed(Flag_Channel_No_Hide, 1500);
        mAdapterChannel.setCurrentPlay(channel);
        startPlay();
    }

    private void startPlay() {
        videoView.setmCurrRate(mUserRate);
        // Always plays the adapter's current channel, so callers set it first, as setCurrentPlay
        // and the category reply do.
        videoView.setPlay(mAdapterChannel.getCurrentPlay());
    }

    private BaseRecyclerViewAdapter.OnItemClickLitener mChannelItemClickListener = new BaseRecyclerViewAdapter.OnItemClickLitener() {
        @Override
        public void onItemClick(View view, int position) {
            setChannel(position);
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }

        @Override
        public void onSelectedChanged(int position, int preSelectd) {

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        Channel channel = mAdapterChannel.getCurrentPlay();
        if (channel != null) {
            // Saved on every pause. The next category reply uses it to reopen this channel when no
            // one-shot channel id is stored.
            SharedPreferenceUtil.getInstance().setInt("LAST_CHANNEL_NO", channel.no);
        }
        GSYVideoManager.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    public void finish() {
        // Pending order checks and pay dialogs are dropped before the activity closes, so none
        // fire after finish.
        handler.removeMessages(Flag_Check_Order);
        handler.removeMessages(Flag_Show_Pay_Dialog);
        super.finish();
        GSYVideoManager.releaseAllVideos();
    }

    /**
     * Keeps the category that zapping works in. Position-based channel steps from setChannel go
     * through the lookups here.
     */
    private class CategoryItemClickListener implements BaseRecyclerViewAdapter.OnItemClickLitener {
        private Category category;

        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void onItemLongClick(View view, int position) {

        }

        @Override
        public void onSelectedChanged(int position, int preSelectd) {
            // Loads the channels of the item at preSelectd, not position, and makes that the
            // current category. A null item leaves everything unchanged.
            Category category = adapterCategoryList.getItem(preSelectd);
            if (category != null) {
                this.category = category;
                getChannels(category);
            }
        }

        private void getChannels(Category category) {
            getChannels(category, true);
        }

        /**
         * With isNotify false, only the list is returned and the row is not refreshed. setChannel
         * uses that form to look ahead without changing the display.
         */
        public List<Channel> getChannels(Category category, boolean isNotify) {
            List<Channel> channels = category.channelDtos;
            if (channels != null && isNotify)
                setChannels(channels);
            return channels;
        }

        public List<Channel> getLastChannels() {
            List<Channel> channels = null;
            if (category != null) {
                // Returns null at the first category, or when the current one is no longer in the
                // adapter's list (index -1). On success the current category moves back by one.
                int pos = adapterCategoryList.getList().indexOf(category);
                if (pos <= 0) {
                    return null;
                } else {
                    Category category = adapterCategoryList.getItem(pos - 1);
                    channels = getChannels(category, false);
                    if (channels != null)
                        this.category = category;
                }
            }
            return channels;
        }

        public List<Channel> getNextChannels() {
            List<Channel> channels = null;
            if (category != null) {
                int pos = adapterCategoryList.getList().indexOf(category);
                // Returns null at the last category or when the current one is not found. On
                // success the current category moves forward by one.
                if (pos <= -1 || pos >= adapterCategoryList.getItemCount() - 1) {
                    return null;
                } else {
                    Category category = adapterCategoryList.getItem(pos + 1);
                    channels = getChannels(category, false);
                    if (channels != null)
                        this.category = category;
                }
            }
            return channels;
        }

        public List<Channel> getCurrChannels() {
            List<Channel> channels = null;
            if (category != null) {
                channels = getChannels(category, false);
            }
            return channels;
        }

        public void setCategory(int pos) {
            // Positions outside the list are ignored and the current category is left as it was.
            if (pos >= 0 && pos < adapterCategoryList.getCount()) {
                this.category = adapterCategoryList.getItem(pos);
            }
        }
    }

    ////////////////////////////////////////////计费相关
    private void queryInAppSkuList() {
        // Asks the billing library for the details of every product code. Matches are written onto
        // the products by SKU, and products with no match get null skuDetails.
        List<String> skuList = new ArrayList<>();
        for (Product product : productsList)
            skuList.add(product.code);
        BillingManager.getInstance().queryInAppSkuList(skuList, (result, skuDetailsList) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    Map<String, SkuDetails> detailsMap = new HashMap<>();
                    for (SkuDetails details : skuDetailsList)
                        detailsMap.put(details.getSku(), details);
                    for (Product product : productsList) {
                        if (!TextUtils.isEmpty(product.code)) {
                            product.skuDetails = detailsMap.get(product.code);
                        }
                    }
                }
            } else {
                // A failed query is only logged. Products then keep whatever details they had, and
                // the dialog falls back to product names.
                LogUtil.d(TAG, "Unsuccessful query for type: INAPP. Error code: " + result.getResponseCode());
            }
        });
    }


    private void showPayDialog() {
        if (productsList != null && productsList.size() > 0) {
            // Playback is paused and the player reset while the dialog is open. A successful
            // purchase resumes and restarts it.
            GSYVideoManager.onPause();
            videoView.onVideoReset();
            String[] items = new String[productsList.size()];
            for (int i = 0; i < productsList.size(); i++) {
                Product product = productsList.get(i);
                if (product.skuDetails == null)
                    items[i] = product.name;
                else
                    items[i] = product.skuDetails.getDescription();
            }
            // Holds the chosen row so that the lambdas below can update and read it. The first
            // item is preselected.
            final AtomicInteger which = new AtomicInteger();
            if (payDialog != null && payDialog.isShowing())
                payDialog.dismiss();
            payDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.pay_title)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setSingleChoiceItems(items, which.get(), (dialogInterface, i) -> which.set(i))
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            // The dialog cannot be dismissed by back or outside touch. Only a purchase or the
            // cancel button, which closes the activity, leaves it.
            payDialog.setCancelable(false);
            payDialog.setCanceledOnTouchOutside(false);
            payDialog.setOnShowListener(dialogInterface -> {
                // Listeners set after show replace the default handling, so OK does not close the
                // dialog. It stays open until the purchase succeeds.
                payDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                    //购买
                    if (productsList.get(which.get()).skuDetails == null) {
                        List<String> skuList = new ArrayList<>();
                        skuList.add(productsList.get(which.get()).code);
                        BillingManager.getInstance().queryInAppSkuList(skuList, (billingResult, skuDetailsList) -> {
                            removeProgressDialog();
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (skuDetailsList != null && skuDetailsList.size() == 1) {
                                    SkuDetails details = skuDetailsList.get(0);
                                    for (Product product : productsList) {
                                        if (product.code.equals(details.getSku())) {
                                            product.skuDetails = details;
                                            chooseProduct = product;
                                            break;
                                        }
                                    }
                                    BillingManager.getInstance().initiatePurchaseFlow((Activity) mContext, chooseProduct.skuDetails);
                                }
                            } else {
                                LogUtil.d(TAG, "Unsuccessful query for type: INAPP. Error code: " + billingResult.getResponseCode());
                                CustomToast.show(mContext.getString(R.string.get_sku_failed), Toast.LENGTH_LONG);
                            }
                        });
                        showProgressDialog(null);
                    } else {
                        chooseProduct = productsList.get(which.get());
                        BillingManager.getInstance().initiatePurchaseFlow((Activity) mContext, chooseProduct.skuDetails);
                    }
                });
                payDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(view -> {
                    // Cancelling sends a pay log with code 1 and closes the activity. Showing the
                    // dialog sends code 2, and a matching purchase sends code 3.
                    TaskUtil.submitTask(new TaskSendPayLog(videoView.getChannelId(), 1));
                    dialogInterface.dismiss();
                    finish();
                });
            });
            payDialog.show();
            TaskUtil.submitTask(new TaskSendPayLog(videoView.getChannelId(), 2));

            BillingManager.getInstance().setPaySuccessListener(purchase -> {
                // Only a purchase of the product chosen in this dialog is accepted. chooseProduct
                // is set before the purchase flow starts, in both branches above.
                if (chooseProduct.code.equals(purchase.getSku())) {
                    TaskUtil.submitTask(new TaskSendPayLog(videoView.getChannelId(), 3));
                    if (payDialog != null && payDialog.isShowing())
                        payDialog.dismiss();
                    GSYVideoManager.onResume();
                    startPlay();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uuid", SessionContext.getUserUuid());
                    jsonObject.put("orderId", purchase.getOrderId());
                    jsonObject.put("productId", purchase.getSku());
                    jsonObject.put("purchaseToken", purchase.getPurchaseToken());
                    jsonObject.put("money", Double.valueOf(chooseProduct.price));
                    // The purchase is stored before it is sent, so if saveOrder fails,
                    // Flag_Save_Order can resend it, and a later launch finds it under
                    // PAY_PURCHASE.
                    SharedPreferenceUtil.getInstance().setString("PAY_PURCHASE", jsonObject.toJSONString());
                    saveOrder(jsonObject);
                }
            });
        }
    }
}
