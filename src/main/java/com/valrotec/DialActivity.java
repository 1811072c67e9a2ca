/*
 * Drives the dial-pad screen: keypad presses build a number in a field with no soft keyboard, and
 * each change filters contacts by number or by the keypad digits of their pinyin, or else shows
 * the call-log list. Calls go out through CallModeSelect, VIVOSipCallActivity or CallWaitActivity,
 * with the number and name handed over in Common's static fields. A one-second Timer on its own
 * thread posts numbered messages to mHandler, which makes every view change on the main thread:
 * network state text, advert paging, tones, call-log rebuilds, roll text and expiry dialogs.
 * onResume starts the timer and SIP registration when it is not yet registered, and onPause and
 * onDestroy stop the timer. Balance replies arrive in postExecute, which starts a background date
 * fetch that ends in the expiry check.
 */
package com.valrotec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.contacts.KaguPhones;
import com.valrotec.db.AdvertBaseHelper;
import com.valrotec.db.DatabaseHelper;
import com.valrotec.http.InterfaceServer;
import com.valrotec.http.FormRequestTask;
import com.valrotec.http.RequestTaskInterface;
import com.valrotec.network.NetWorkActivity;
import com.valrotec.service.MediaPlayService;
import com.valrotec.sip.CallModeSelect;
import com.valrotec.sip.SipAccountFactory;
import com.valrotec.sip.SipConfig;
import com.valrotec.utils.LogUtil;
import com.valrotec.utils.MD5;
import com.valrotec.utils.MarqueeTextView;
import com.valrotec.utils.PlaySoundPool;
import com.valrotec.utils.SlideImageLayout;
import com.valrotec.utils.MobileUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.garnofen.R;
import com.vivo.sip.JsonObjectMaker;
import com.vivo.sip.JsonUtil;
import com.vivo.sip.NetCallRegisterModel;
import com.vivo.sip.SipAccountModel;
import com.vivo.sip.VIVOSipCallActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.pjsip.pjsua.pjsua;

/**
 * Implements RequestTaskInterface so that the FormRequestTask built in submitQuery reports its
 * reply to postExecute, and handles clicks on every keypad button itself through onClick.
 */
public class DialActivity extends Activity implements View.OnClickListener,
        RequestTaskInterface {
    private int sipRegisNum = 0;

    /**
     * Set by getAdvert when the first advert row has a link. SlideImageAdapter.instantiateItem
     * reads it once, hands mLinkUrl to the slide layout as page 0's link, and clears it, so page 0
     * has its link before any page change is reported.
     */
    private boolean mHashmapmark = false;
    private String mLinkUrl = "";
    /** content provider phones */
    private static final String[] PHONES_PROJECTION = new String[] {
            "_id", "display_name", "data1", "sort_key",
            "photo_id", "contact_id"
    };
    /**
     * SIP account settings, filled from the saved config in initNetCall or from the server reply
     * in getSipAccount, then passed to VIVOApplication.InitSip.
     */
    private SipAccountModel mModel = null;
    // pop menu obj
    private ImageButton btn1 = null;
    private ImageButton btnStar = null;
    private ImageButton btn0 = null;
    private ImageButton btnHash = null;
    private ImageButton btn2 = null;
    private ImageButton btn3 = null;
    private ImageButton btn4 = null;
    private ImageButton btn5 = null;
    private ImageButton btn6 = null;
    private ImageButton btn7 = null;
    private ImageButton btn8 = null;
    private ImageButton btn9 = null;
    private String version = "1.0";

    private Button btnAdd = null;
    private Button btnCall = null;
    private ImageView btnDel = null;
    /** text view for phone number */
    EditText numberTextView = null;

    /**
     * Static, so the value read from the system setting in initTone is shared by every instance of
     * this screen; playTone returns early when it is false.
     */
    private static boolean mDTMFToneEnabled;

    // search display number adapter
    private SearchNumberAdapter mCallLogAdapter;
    // call log listview

    ListView mDiallogList;

    /**
     * Keypad container; it is looked up in initView and not changed elsewhere in this class.
     */
    LinearLayout mlayDial;

    /**
     * Advert area holding the ViewPager. The text watcher hides it while a number is typed and
     * shows it again on empty text only when Common.iIsHasAD is true.
     */
    FrameLayout mlayOval;

    // 播放音调长度
    private static final int DTMF_DURATION_MS = 120;

    /**
     * Message code for mHandler; the message's obj must be an Integer ToneGenerator constant, and
     * a null obj is ignored.
     */
    private static final int PLAY_TONE = 6;
    // call log list
    ArrayList<CallLogData> mCallLogList = new ArrayList<CallLogData>();
    // search call log list
    ArrayList<CallLogData> searchList = new ArrayList<CallLogData>();

    /**
     * Local copy of VIVOApplication.contactList, refilled by refreshDataAndUI and scanned on every
     * text change of the number field.
     */
    ArrayList<KaguPhones> mContactList = new ArrayList<KaguPhones>();
    private MarqueeTextView mtvDisplayRolltxt;
    private TextView mtvDisplayNetState;
    private TextView mtvDisplayBalance;
    private ImageView mivPay;
    private AudioManager mAudioManager;
    /**
     * Built in a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs there too; the timer thread and the background threads only post codes 1
     * to 10 and never touch views directly.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            // No network: on the first such tick after being connected, NetWorkActivity is opened,
            // and later ticks only refresh the text, because tiptime goes back to 0 only in case
            // 3. Example: offline for five seconds gives five code-1 messages and a single launch.
            case 1:
                mtvDisplayNetState.setText(R.string.network_no_connect);
                if (tiptime < 1) {
                    AutoOpenWifi();
                    tiptime++;
                }
                break;
            case 2:
                mtvDisplayNetState.setText(R.string.network_connecting);
                break;
            case 3:
                mtvDisplayNetState.setText(R.string.network_connected);
                // Reset so that the next loss of connection opens the network screen again.
                tiptime = 0;
                break;
            case 4:
                // Posted by getAdvert so that the pager views are built after onCreate has
                // finished setting up the views.
                initAdvertViews();
                break;
            case 5:
                // Returns when the advert views have not been built yet. Otherwise it advances one
                // page and wraps after the last; with three pages the order is 0, 1, 2, 0.
                if ((mViewPager == null) || (mImagePageViews == null)
                        || (mImageCircleViews.length == 0)) {
                    return;
                }
                if (mViewPager.getCurrentItem() == mImagePageViews.size() - 1) {
                    mViewPager.setCurrentItem(0);
                } else {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }

                break;
            case PLAY_TONE:
                // The obj holds the boxed tone constant that playTone hands to
                // ToneGenerator.startTone.
                Integer tone_id = (Integer) msg.obj;
                if (tone_id != null) {
                    playTone(tone_id);
                }
                break;
            case 7:
                Log.e("test", "77777777777777777777");
                // A new adapter is built over mCallLogList on every message, which also replaces
                // any search-result adapter the text watcher installed.
                mCallLogAdapter = new SearchNumberAdapter(mCallLogList,
                        DialActivity.this);
                mDiallogList.setAdapter(mCallLogAdapter);
                break;

            case 8:
                // Only non-empty text replaces the marquee, so an empty result from getRollText
                // leaves the old text in place.
                if ((rolltxt != null) && (!rolltxt.equals(""))) {
                    mtvDisplayRolltxt.setText(rolltxt);
                }
                break;

            case 9:
                // Sent by getNowDate after Common.iNowDate is set, so notFundsTip compares against
                // the fetched time.
                notFundsTip();
                break;
            case 10:
                // Tears down the pjsua stack, then starts registration again through initNetCall
                // unless SipConfig.g_RegisterSuc is already true.
                pjsua.pjsuaDestroy();

                if (!SipConfig.g_RegisterSuc) {
                    Log.e("test", "handler reInit");
                    initNetCall();
                }
                break;
            }
        }
    };
    /**
     * The timer task and timer are null whenever the timer is stopped; startTimer creates fresh
     * ones for each resume.
     */
    private TimerTask mTimerTask = null;
    private Timer mTimer = null;
    /**
     * Guards mToneGenerator between initTone, which creates it, and playTone, which uses it.
     */
    private Object mToneGeneratorLock = new Object();
    private ToneGenerator mToneGenerator;

    /**
     * Maps each keypad character to its ToneGenerator DTMF constant and is filled once in the
     * static block.
     */
    private static final HashMap mToneMap = new HashMap();
    private ViewGroup mImageCircleView = null;
    private ViewPager mViewPager;
    /**
     * One dot per advert bitmap, at the same index as the page in mImagePageViews; onPageSelected
     * highlights the dot whose index matches.
     */
    private ImageView[] mImageCircleViews = null;
    // 滑动图片集合
    private ArrayList<View> mImagePageViews = null;
    /**
     * Decoded in getAdvert in database row order; only rows with a non-null bitmap blob are added.
     */
    private ArrayList<Bitmap> mAdvertBitmaps = new ArrayList<Bitmap>();
    // 布局
    private SlideImageLayout mSlideImageLayout = null;
    private Button mBtnPhoneCall;
    /**
     * Counts timer ticks between advert page changes: 0 to 1, 1 to 2, then on the third tick it
     * resets to 0 and posts 5, so a page change every three seconds.
     */
    private int mAdvertPlayDelay = 0;
    private int pageIndex = 0;
    /**
     * Advert links keyed by database row index, which lines up with page index only while every
     * row before that one had a bitmap.
     */
    private HashMap<Integer, String> mBitmapLinkMap = new HashMap<Integer, String>();
    /**
     * One-shot flag: the low-balance dialog in postExecute is shown at most once per activity
     * instance.
     */
    private boolean mshowFundsTip = true;
    /**
     * One-shot flag: the network date fetch, and with it the expiry dialog, runs at most once per
     * activity instance.
     */
    private boolean mshowTimeTip = true;
    private boolean mshowbalanceTip = true;
    /**
     * Counts how many times the network screen was opened during the current disconnected spell;
     * reset in case 3.
     */
    private int tiptime = 0;
    /**
     * Set to true in onPause.
     */
    private boolean mUpdateCalllog = false;
    private Button mBtnAnimation;

    /**
     * Written by the queryRollText thread and read by mHandler case 8 only after that thread posts
     * message 8.
     */
    private String rolltxt;

    /**
     * Runs updateCalllog on whichever thread runs this Runnable.
     */
    private Runnable rUpdateCalllog = new Runnable() {

        @Override
        public void run() {
            updateCalllog();

        }

    };;
    // 查询滚动条文字
    Thread queryRollText = new Thread(new Runnable() {

        @Override
        public void run() {
            // 查询滚动条文字

            getRollText();
        }

    });

    /**
     * Run on a new Thread from postExecute, because getNowDate opens a network connection and then
     * only posts message 9 to the main thread.
     */
    private Runnable getBalanceDateRun = new Runnable() {

        @Override
        public void run() {
            // 获取网络时间

            getNowDate();
        }
    };

    private VIVOApplication mApplication;
    private WifiManager mWifiManager;
    private WifiManager.WifiLock mWifiLock;
    private WifiInfo mWifiInfo;
    /**
     * Receives the "fresh_contact_ui" broadcast; onReceive runs on the main thread, so
     * refreshDataAndUI can touch the adapter directly.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter in registerBroadcast holds only this action, and the check keeps any
            // other action from triggering a refresh.
            if (intent.getAction().equals("fresh_contact_ui")) {
                Log.e("mBroadcastReceiver", "DialActivity refreshDataAndUI");
                refreshDataAndUI();
            }
        }
    };

    private long mLastSystime;

    private static final String TAG = "DialActivity";

    int itemType = 0;
    /**
     * Set in onCreate to the most recently created instance and returned by getInstance.
     */
    public static DialActivity INSTANCE;

    static {
        // 初始化按键音调
        mToneMap.put("1", ToneGenerator.TONE_DTMF_1);
        mToneMap.put("2", ToneGenerator.TONE_DTMF_2);
        mToneMap.put("3", ToneGenerator.TONE_DTMF_3);
        mToneMap.put("4", ToneGenerator.TONE_DTMF_4);
        mToneMap.put("5", ToneGenerator.TONE_DTMF_5);
        mToneMap.put("6", ToneGenerator.TONE_DTMF_6);
        mToneMap.put("7", ToneGenerator.TONE_DTMF_7);
        mToneMap.put("8", ToneGenerator.TONE_DTMF_8);
        mToneMap.put("9", ToneGenerator.TONE_DTMF_9);
        mToneMap.put("0", ToneGenerator.TONE_DTMF_0);
        // Star maps to TONE_DTMF_S.
        mToneMap.put("*", ToneGenerator.TONE_DTMF_S);
        // Hash maps to TONE_DTMF_P, the pound key tone.
        mToneMap.put("#", ToneGenerator.TONE_DTMF_P);
    }

    /**
     * Plays the keypad click sounds; onClick passes the soundId it chose for each key.
     */
    private PlaySoundPool mPlaySoundPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before initView, because every findViewById there looks in this layout.
        setContentView(R.layout.dial);

        Common.getUserInfo(this);

        // initView must run before getAdvert, which changes the visibility of mlayOval and
        // mDiallogList, and before registerBroadcast, whose receiver calls mCallLogAdapter.
        initView();
        initTone();
        registerBroadcast();
        mApplication = (VIVOApplication) getApplication();

        INSTANCE = this;
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        try {
            // Any exception while reading adverts is swallowed, and the screen goes on without an
            // advert pager.
            getAdvert();
        } catch (Exception e) {
        }

        mPlaySoundPool = new PlaySoundPool(this);

        // The roll-text thread is started only when Common.iSubTitle is 1; as a Thread field it
        // can be started only once per instance.
        if (1 == Common.iSubTitle) {
            queryRollText.start();

        }
    }

    /**
     * Paired with unregisterReceiver in onDestroy, so the receiver lives for the whole life of the
     * activity.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("fresh_contact_ui");
        registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Clears both local lists first, then copies the application-wide contact and call-log lists;
     * a null or empty source leaves that local list empty.
     */
    public void refreshDataAndUI() {
        LogUtil.e("refreshDataAndUI");
        mContactList.clear();
        mCallLogList.clear();
        if ((VIVOApplication.contactList != null)
                && (VIVOApplication.contactList.size() > 0)) {
            mContactList.addAll(VIVOApplication.contactList);
        }
        if ((VIVOApplication.callLogData != null)
                && (VIVOApplication.callLogData.size() > 0)) {
            mCallLogList.addAll(VIVOApplication.callLogData);
        }
        // Passes the refreshed list to the adapter currently kept in mCallLogAdapter, not to any
        // search adapter on screen.
        mCallLogAdapter.notifyDataSetChanged(mCallLogList);
    }

    /**
     * Opens NetWorkActivity for a result with request code 1; it is reached only from mHandler
     * case 1.
     */
    private void AutoOpenWifi() {
        Intent _Intent = new Intent().setClass(this, NetWorkActivity.class);
        startActivityForResult(_Intent, 1);
    }

    public static DialActivity getInstance() {
        return INSTANCE;
    }

    /**
     * start timer
     */
    private void startTimer() {
        // An existing timer is reused; it is non-null only when startTimer has run with no
        // stopTimer since.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {

                @Override
                public void run() {

                    // 检测网络
                    if (Common.isConnNetWork(DialActivity.this) == 1) {
                        mHandler.sendEmptyMessage(1);
                    }
                    if (Common.isConnNetWork(DialActivity.this) == 2) {
                        mHandler.sendEmptyMessage(2);
                    }
                    if (Common.isConnNetWork(DialActivity.this) == 3) {
                        mHandler.sendEmptyMessage(3);
                    }

                    // Advert paging rides on the same one-second tick as the network check instead
                    // of using a timer of its own.
                    if (mAdvertPlayDelay < 2) {
                        mAdvertPlayDelay++;
                    } else {
                        mAdvertPlayDelay = 0;
                        mHandler.sendEmptyMessage(5);
                    }

                }
            };
        }

        if ((mTimer != null) && (mTimerTask != null)) {

            // The first run is immediate, then every 1000 ms. A cancelled Timer or TimerTask
            // cannot be scheduled again, which is why stopTimer nulls both.
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    /**
     * method stop timer
     */
    private void stopTimer() {

        // Cancelling stops the timer thread and its pending runs; nulling the fields lets the next
        // startTimer build new objects.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

    }

    /**
     * Rebuilds one page and one dot for each decoded bitmap and then installs a new adapter.
     * Example: three bitmaps give three pages and three dots, each dot wrapped in a 10 by 10
     * layout; with no bitmaps the adapter count is 0.
     */
    private void initAdvertViews() {

        mImagePageViews = new ArrayList<View>();
        // 实例化滑动布局
        mSlideImageLayout = new SlideImageLayout(DialActivity.this);
        mViewPager.setCurrentItem(mAdvertBitmaps.size());
        mSlideImageLayout.setCircleImageLayout(mAdvertBitmaps.size());
        mImageCircleViews = new ImageView[mAdvertBitmaps.size()];
        mImageCircleView = (ViewGroup) findViewById(R.id.layout_circle_images);
        // Clears old dots so that a repeated call does not leave duplicates in the container.
        mImageCircleView.removeAllViews();
        for (int i = 0; i < mAdvertBitmaps.size(); i++) {
            mImagePageViews.add(mSlideImageLayout
                    .getSlideImageLayout(mAdvertBitmaps.get(i)));
            mImageCircleViews[i] = mSlideImageLayout.getCircleImageLayout(i);
            mImageCircleView.addView(mSlideImageLayout.getLinearLayout(
                    mImageCircleViews[i], 10, 10));
        }
        mViewPager.setAdapter(new SlideImageAdapter());
    }

    /** 广告栏滑动事件监听 */

    private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            // Records the new page and gives the slide layout its link; the link is null when that
            // row had none.
            pageIndex = index;
            mSlideImageLayout.setPageIndex(index);
            String url = mBitmapLinkMap.get(index);
            mSlideImageLayout.setPageImageUrl(url);
            // On every pass the selected dot is set again and any other dot is cleared. Example:
            // index 1 of three pages leaves dots 0 and 2 plain and dot 1 selected.
            for (int i = 0; i < mImageCircleViews.length; i++) {

                mImageCircleViews[index]
                        .setBackgroundResource(R.drawable.dot_selected);
                if (index != i) {
                    mImageCircleViews[i]
                            .setBackgroundResource(R.drawable.dot_none);
                }
            }
        }
    }

    /** 填充滑动视图适配器 */
    private class SlideImageAdapter extends PagerAdapter {

        /**
         * Backed by mImagePageViews, which initAdvertViews fills before this adapter is installed.
         */
        @Override
        public int getCount() {

            return mImagePageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        /**
         * Adds the prebuilt page view for this position; any exception from addView is swallowed
         * and the view is still returned as the key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            try {
                if (mHashmapmark) {
                    String url = mLinkUrl;
                    mSlideImageLayout.setPageIndex(0);
                    mSlideImageLayout.setPageImageUrl(url);
                    mHashmapmark = false;
                }

                ((ViewPager) container).addView(mImagePageViews.get(position));
            } catch (Exception e) {
            }

            return mImagePageViews.get(position);
        }

        /**
         * Removes a page only while its position is still inside the current list, which
         * initAdvertViews may have replaced.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            // 清除布局
            if (mImagePageViews.size() != 0) {
                if (position < mImagePageViews.size()) {
                    ((ViewPager) container).removeView(mImagePageViews.get(position));
                }
            }
        }

    }

    /** initial view */
    private void initView() {
        // Each keypad button shares this activity as its click listener; onClick tells them apart
        // by view id.
        btn1 = (ImageButton) findViewById(R.id.popup_key_btn1);
        btn1.setOnClickListener(this);
        btn2 = (ImageButton) findViewById(R.id.popup_key_btn2);
        btn2.setOnClickListener(this);
        btn3 = (ImageButton) findViewById(R.id.popup_key_btn3);
        btn3.setOnClickListener(this);
        btn4 = (ImageButton) findViewById(R.id.popup_key_btn4);
        btn4.setOnClickListener(this);
        btn5 = (ImageButton) findViewById(R.id.popup_key_btn5);
        btn5.setOnClickListener(this);
        btn6 = (ImageButton) findViewById(R.id.popup_key_btn6);
        btn6.setOnClickListener(this);
        btn7 = (ImageButton) findViewById(R.id.popup_key_btn7);
        btn7.setOnClickListener(this);
        btn8 = (ImageButton) findViewById(R.id.popup_key_btn8);
        btn8.setOnClickListener(this);
        btn9 = (ImageButton) findViewById(R.id.popup_key_btn9);
        btn9.setOnClickListener(this);
        btnStar = (ImageButton) findViewById(R.id.popup_key_btn_star);
        btnStar.setOnClickListener(this);
        btn0 = (ImageButton) findViewById(R.id.popup_key_btn0);
        btn0.setOnClickListener(this);
        btnHash = (ImageButton) findViewById(R.id.popup_key_btn_hash);
        btnHash.setOnClickListener(this);
        btnAdd = (Button) findViewById(R.id.popup_key_btn_add);
        btnAdd.setOnClickListener(this);
        btnDel = (ImageView) findViewById(R.id.latest_sd_del);
        btnDel.setOnClickListener(this);
        mBtnPhoneCall = (Button) findViewById(R.id.popup_key_btn_call);
        mBtnPhoneCall.setOnClickListener(this);
        mlayDial = (LinearLayout) findViewById(R.id.lay_dial);
        mlayOval = (FrameLayout) findViewById(R.id.oval);
        mViewPager = (ViewPager) findViewById(R.id.iv_dial_ad);
        mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
        mDiallogList = (ListView) findViewById(R.id.lv_diallog);
        mDiallogList.setDividerHeight(0);
        // The list starts on the call-log adapter; the text watcher swaps in a search adapter
        // while digits are typed.
        mCallLogAdapter = new SearchNumberAdapter(mCallLogList, this);
        mDiallogList.setAdapter(mCallLogAdapter);
        mBtnAnimation = (Button) findViewById(R.id.btn_animation);
        mBtnAnimation.setOnClickListener(this);
        mtvDisplayRolltxt = (MarqueeTextView) findViewById(R.id.tv_rolltext);
        mtvDisplayNetState = (TextView) findViewById(R.id.tv_isonline);
        mtvDisplayNetState.setVisibility(View.VISIBLE);
        mtvDisplayBalance = (TextView) findViewById(R.id.tv_balance);
        // The balance text and pay icon start hidden and empty; postExecute and showBalance fill
        // the text without changing visibility.
        mtvDisplayBalance.setVisibility(View.GONE);
        mtvDisplayBalance.setText("");

        mivPay = (ImageView) findViewById(R.id.iv_pay);
        mivPay.setOnClickListener(this);
        mivPay.setVisibility(View.GONE);

        numberTextView = (EditText) findViewById(R.id.ed_number_insert);
        // TYPE_NULL keeps the soft keyboard from opening, so the field changes only through
        // keyPressed and setText.
        numberTextView.setInputType(InputType.TYPE_NULL);
        numberTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                KaguPhones mode;
                // Non-empty text: shows VIVOActivity's button row, hides its tab group and the
                // advert area, and fills the list with matching contacts; VIVOActivity.getInstance
                // must be non-null here.
                if (s.length() > 0) {
                    Log.e("test", "onTextChanged = " + s.toString());
                    VIVOActivity.getInstance().mLayBtn.setVisibility(View.VISIBLE);
                    VIVOActivity.getInstance().mlayMainTabGroup
                            .setVisibility(View.GONE);
                    mlayOval.setVisibility(View.GONE);
                    mDiallogList.setVisibility(View.VISIBLE);
                    searchList.clear();
                    for (int i = 0; i < mContactList.size(); i++) {
                        CallLogData _CallLogData = new CallLogData();
                        mode = mContactList.get(i);
                        String number = mode.getPhoneNum();

                        // Only the first typed digit is used for the prefix test; the whole typed
                        // string is then searched anywhere.
                        String firstStr = Character.toString(s.charAt(0));
                        // The contact's pinyin is turned into keypad digits, so typing letters'
                        // key numbers finds names.
                        String t9num = charChangeToNum(mode.getPinYin());

                        // A contact matches when its keypad string starts with the first typed
                        // digit and contains the whole input; otherwise its number is tested the
                        // same way. Example: typed "94" matches keypad string "94264", while typed
                        // "42" does not because "94264" starts with 9.
                        if (t9num.startsWith(firstStr) && t9num.contains(s)) {
                            _CallLogData.setName(mode.getDisplayName());
                            _CallLogData.setNumber(mode.getPhoneNum());
                            _CallLogData.setItemType(0);
                            _CallLogData.setTimes(0);
                            _CallLogData.setDate("");
                            _CallLogData.setT9num(t9num);

                            searchList.add(_CallLogData);
                        } else if (number.startsWith(firstStr)
                                && number.contains(s)) {
                            _CallLogData.setName(mode.getDisplayName());
                            _CallLogData.setNumber(mode.getPhoneNum());
                            _CallLogData.setItemType(0);
                            _CallLogData.setTimes(0);
                            _CallLogData.setDate("");
                            _CallLogData.setT9num(t9num);

                            searchList.add(_CallLogData);
                        }
                        // The search adapter is installed when the loop reaches the last contact,
                        // with itemType set to 1. With no contacts the loop never runs and the
                        // list keeps its previous adapter.
                        if (i >= (mContactList.size() - 1)) {
                            SearchNumberAdapter _CallLogAdapter = new SearchNumberAdapter(
                                    searchList, DialActivity.this);
                            itemType = 1;
                            mDiallogList.setAdapter(_CallLogAdapter);
                            return;
                        }

                    }

                } else {
                    // Empty text restores the tab group, hides the button row, and puts the
                    // call-log adapter back when there are call-log entries.
                    mDiallogList.setVisibility(View.GONE);
                    VIVOActivity.getInstance().mLayBtn.setVisibility(View.GONE);
                    VIVOActivity.getInstance().mlayMainTabGroup
                            .setVisibility(View.VISIBLE);
                    // With adverts, the advert area comes back and the list is hidden; without
                    // them, the list stays as it was.
                    if (Common.iIsHasAD) {
                        mlayOval.setVisibility(View.VISIBLE);
                        mDiallogList.setVisibility(View.GONE);
                        if ((mCallLogList.size() != 0) && (mCallLogAdapter != null)) {
                            itemType = 0;
                            mDiallogList.setAdapter(mCallLogAdapter);
                        }

                    } else {
                        if ((mCallLogList.size() != 0) && (mCallLogAdapter != null)) {
                            itemType = 0;
                            mDiallogList.setAdapter(mCallLogAdapter);
                        }
                    }

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Long press on delete empties the whole number; returning false leaves the long press
        // unconsumed.
        btnDel.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                numberTextView.setText("");
                return false;
            }
        });
        // Reads the tapped entry from whichever adapter is installed, so it works for both search
        // results and call-log rows, and sets Common.iCallName and Common.iCallNumber before
        // placing the call.
        mDiallogList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        CallLogData _CallLogData = (CallLogData) parent
                                .getAdapter().getItem(position);
                        String _Number = _CallLogData.number;
                        Common.iCallName = _CallLogData.name;
                        Common.iCallNumber = _Number;

                        CallModeSelect.instance().placeCall(DialActivity.this,
                                Common.iCallName, Common.iCallNumber);

                    }
                });
    }

    /**
     * Loads type-9 advert rows from the local advert database, decodes their bitmaps and links,
     * then posts message 4 to build the pager.
     */
    private void getAdvert() {
        final int type = 9;
        AdvertBaseHelper _AdvertBaseHelper = new AdvertBaseHelper(this,
                "advert_db", null, 8);
        Cursor _Cursor = _AdvertBaseHelper.queryByType(type);
        // Row index, raised for every row including rows without a bitmap; it is the key used in
        // mBitmapLinkMap.
        int i = 0;
        if (_Cursor.getCount() > 0) {
            _Cursor.moveToFirst();
            do {

                byte[] _bitmapByte = _Cursor.getBlob(_Cursor
                        .getColumnIndex("bitmap"));
                String url = _Cursor.getString(_Cursor
                        .getColumnIndex("bitmap_link"));
                // Rows with no bitmap blob are skipped for both bitmap and link.
                if (_bitmapByte != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(_bitmapByte,
                            0, _bitmapByte.length);
                    mAdvertBitmaps.add(bitmap);
                    if ((url != null) && (url.length() > 0)) {

                        mBitmapLinkMap.put(i, url);
                        Log.e(TAG, "数据库" + url);
                        // A link on row 0 is also kept in mLinkUrl for the first instantiateItem
                        // call, since no page-selected event has supplied it yet.
                        if (i == 0) {
                            mHashmapmark = true;
                            mLinkUrl = url;
                        }
                    }
                }

                i++;

            } while (_Cursor.moveToNext());
            _Cursor.close();
            _AdvertBaseHelper.close();
            // Building the views through the handler defers it until the current main-thread work,
            // onCreate, has returned.
            mHandler.sendEmptyMessage(4);
            // Common.iIsHasAD is read by the text watcher to decide whether to bring the advert
            // area back on empty text.
            Common.iIsHasAD = true;
            if (mCallLogList.size() == 0) {

            }

        } else {
            _Cursor.close();
            _AdvertBaseHelper.close();
            // No adverts: the advert area is hidden and the list is shown at once.
            mlayOval.setVisibility(View.GONE);
            mDiallogList.setVisibility(View.VISIBLE);
            Common.iIsHasAD = false;
            if (mCallLogList.size() == 0) {

            }

        }
    }

    /** send balance query request */
    public void submitQuery() {
        // Posts a balance query with the user's phone, account, agent id, platform and multi-agent
        // values; the reply reaches postExecute.
        String requestUrl = Common.queryBalancePath();
        Map<String, String> requestParams = new HashMap<String, String>();

        requestParams.put("mobile", Common.iMyPhoneNumber);
        requestParams.put("account", Common.iAccount);
        requestParams.put("softid", Common.iAgentId);
        requestParams.put("platform", "android");
        requestParams.put("multiAgent", Common.iMultiAgent);
        try {
            // The md5 field hashes the phone number, agent id and a fixed suffix in that order; if
            // MD5 is unavailable the field is left out.
            requestParams.put(
                    "md5",
                    MD5.getMD5(Common.iMyPhoneNumber + Common.iAgentId + "YOUR_BALANCE_MD5_SALT"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Request type 0 with the "balance" tag; the result comes back to this activity through
        // RequestTaskInterface.postExecute.
        FormRequestTask _RequestTask = new FormRequestTask(this, requestUrl,
                requestParams, "POST", this, 0, "balance");
        _RequestTask.execute(requestUrl);
        Log.i(TAG, "send = " + requestUrl);
        Log.i(TAG, "send url = " + requestUrl);

    }

    /** jump to call log detail page */
    private void switchCallLogDetail(String pNumber, int pInPhone) {
        // A number equal to the private-number string shows a toast instead of opening the detail
        // screen.
        if (pNumber.equals(getString(R.string.number_private))) {
            Toast.makeText(getApplicationContext(), getString(R.string.app_net_tip1), Toast.LENGTH_LONG).show();
        } else {
            Intent _Intent = new Intent();
            _Intent.setClass(this, CallLogDetail.class);
            _Intent.putExtra("number", pNumber);
            _Intent.putExtra("inphone", pInPhone);
            startActivity(_Intent);
        }
    }

    /** jump to contact detail page */
    public void switchToContactDetail(String pCallName, String pCallNumber) {
        // The detail screen receives the name and number through Common's fields, not through
        // intent extras.
        if (pCallNumber.equals(getString(R.string.number_private))) {
            Toast.makeText(this, getString(R.string.app_net_tip1), Toast.LENGTH_LONG).show();
        } else {
            Common.iCallName = pCallName;
            Common.iCallNumber = pCallNumber;
            Intent _Intent = new Intent();
            _Intent.setClass(this, ContactDetail.class);
            startActivity(_Intent);
        }
    }

    /** go to add contact page */
    public void insertContact() {
        // Does nothing when the field is empty.
        if (numberTextView.getText() == null
                || numberTextView.getText().toString().equals("")) {
            return;
        }
        String _insertNumber = numberTextView.getText().toString();
        // Opens the system insert-contact screen with the typed number in the "phone" extra.
        Intent _Intent = new Intent(Intent.ACTION_INSERT,
                ContactsContract.Contacts.CONTENT_URI);
        _Intent.putExtra("phone", _insertNumber);
        startActivity(_Intent);
    }

    /** 搜索号码拨打 */
    public void submitCall() {
        // Requires a bound phone number; the number to call must already be in Common.iCallNumber,
        // since this method only opens CallWaitActivity.
        if (Common.iMyPhoneNumber.length() == 0) {
            Toast.makeText(this, R.string.app_tip_bangding, 3000).show();
        } else {
            Intent _Intent = new Intent();
            _Intent.setClass(this, CallWaitActivity.class);
            startActivity(_Intent);
        }
    }

    /**
     * Places a call to the typed number with an empty name through CallModeSelect, and shows a
     * toast when nothing is typed.
     */
    public void submitTypedNumberCall() {
        if ((numberTextView.getText() == null)
                || (numberTextView.getText().toString().equals(""))) {

            Toast.makeText(this, R.string.app_msg_phone_number_1, 3000).show();
            return;
        } else {
            Common.iCallName = "";
            String _Number = numberTextView.getText().toString();
            if (_Number != null) {
                Common.iCallNumber = _Number;
            }

            CallModeSelect.instance().placeCall(this, Common.iCallName,
                    Common.iCallNumber);

        }

    }

    /**
     * Checks a bound phone number first and typed digits second, each failure showing its own
     * toast and returning.
     */
    public void submitBackCall(boolean isSip) {
        if (Common.iMyPhoneNumber.length() == 0) {
            Toast.makeText(this, R.string.app_tip_bangding, 3000).show();
            return;
        } else if (numberTextView.getText() == null
                || numberTextView.getText().toString().equals("")) {
            Toast.makeText(this, R.string.app_msg_phone_number_1, 3000).show();
            return;
        } else {
            Common.iCallName = "";
            String _Number = numberTextView.getText().toString();
            if (_Number != null) {
                Common.iCallNumber = _Number;
            }
            // Clearing the field fires the text watcher's empty branch, which restores the tab
            // group before the call screen opens.
            numberTextView.setText("");
            // isSip picks the SIP call screen; otherwise the call-wait screen gets the same number
            // and name.
            if(isSip){
                VIVOSipCallActivity.actionStart(this,Common.iCallNumber, Common.iCallName);
            }else{
                CallWaitActivity.actionStart(this, Common.iCallNumber, Common.iCallName);
            }
        }
       
    }

    /**
     * @param keyCode
     *            key code
     */
    private void keyPressed(int keyCode) {
        // Feeds a synthetic key-down to the field, so digits are appended and KEYCODE_DEL removes
        // one character. It then drops the last character of Common.iCallNumber when non-empty;
        // for example "138" becomes "13". That string is separate from the field's text.
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        numberTextView.onKeyDown(keyCode, keyEvent);
        int i = Common.iCallNumber.length();
        if (i > 0) {
            Common.iCallNumber = Common.iCallNumber.substring(0,
                    i - 1);
        }

    }

    @Override
    public void onClick(View v) {
        // Each digit key also picks a sound index: digits use their own value, star 10 and hash
        // 11. Delete, call and pay leave it at -1, so they play nothing.
        int _ID = v.getId();
        int soundId = -1;
        switch (_ID) {
        case R.id.latest_sd_del:
            keyPressed(KeyEvent.KEYCODE_DEL);
            break;
        case R.id.popup_key_btn1:
            keyPressed(KeyEvent.KEYCODE_1);

            soundId = 1;
            break;
        case R.id.popup_key_btn2:

            keyPressed(KeyEvent.KEYCODE_2);
            soundId = 2;
            break;
        case R.id.popup_key_btn3:
            keyPressed(KeyEvent.KEYCODE_3);
            soundId = 3;
            break;
        case R.id.popup_key_btn4:
            keyPressed(KeyEvent.KEYCODE_4);
            soundId = 4;
            break;
        case R.id.popup_key_btn5:
            keyPressed(KeyEvent.KEYCODE_5);
            soundId = 5;
            break;
        case R.id.popup_key_btn6:
            keyPressed(KeyEvent.KEYCODE_6);
            soundId = 6;
            break;
        case R.id.popup_key_btn7:
            keyPressed(KeyEvent.KEYCODE_7);
            soundId = 7;
            break;
        case R.id.popup_key_btn8:
            keyPressed(KeyEvent.KEYCODE_8);
            soundId = 8;
            break;
        case R.id.popup_key_btn9:
            keyPressed(KeyEvent.KEYCODE_9);
            soundId = 9;
            break;
        case R.id.popup_key_btn_star:
            keyPressed(KeyEvent.KEYCODE_STAR);
            soundId = 10;
            break;
        case R.id.popup_key_btn0:
            keyPressed(KeyEvent.KEYCODE_0);
            soundId = 0;
            break;
        case R.id.popup_key_btn_hash:
            keyPressed(KeyEvent.KEYCODE_POUND);
            soundId = 11;
            break;
        case R.id.popup_key_btn_call:
            submitTypedNumberCall();
            break;
        case R.id.iv_pay:
            Intent _Intent = new Intent(this, ChongZhiListActivity.class);
            startActivity(_Intent);

            break;
        }

        // Click sounds play only when Common.iDialerTipSound is 0; playTone treats the value 1 as
        // tones off.
        if (Common.iDialerTipSound == 0 && soundId >= 0) {
            mPlaySoundPool.play(soundId, 0);
        }
    }

    /**
     * Reads the system setting for dialing tones and, when it is on, creates one ToneGenerator at
     * volume 80 on the DTMF stream.
     */
    private void initTone() {
        // 用于检测"按键音"是否启用
        try {
            // The default of 1 treats a missing setting as enabled.
            mDTMFToneEnabled = Settings.System.getInt(getContentResolver(),
                    Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
            synchronized (mToneGeneratorLock) {
                if ((mDTMFToneEnabled) && (mToneGenerator == null)) {
                    mToneGenerator = new ToneGenerator(
                            AudioManager.STREAM_DTMF, 80);
                    // Volume keys on this screen then change the DTMF stream.
                    setVolumeControlStream(AudioManager.STREAM_DTMF);
                }
            }
        } catch (Exception e) {
            // Any failure, such as the ToneGenerator constructor throwing, turns tones off for
            // this screen.
            mDTMFToneEnabled = false;
            mToneGenerator = null;
        }
    }

    /**
     * Plays one DTMF tone for DTMF_DURATION_MS, and stays silent when tones are off, the user
     * turned key sounds off, or the ringer is silent or vibrate.
     */
    private void playTone(int tone) {

        if (!mDTMFToneEnabled || Common.iDialerTipSound == 1) {
            return;
        }

        // 检查音频模式,在静音和震动模式下禁止播放按键音
        int ringerMode = mAudioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        // The generator is read under the same lock initTone uses; startTone stops any tone
        // already playing.
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                return;
            }

            // Start the new tone (will stop any playing tone)
            mToneGenerator.startTone(tone, DTMF_DURATION_MS);
        }
    }

    /**
     * Rebuilds mCallLogList from the system call log. pCondition is the selection and pQuery the
     * sort order, with null meaning newest first; callers pass "" and null.
     */
    private void setListItemAdapter(String pCondition, String pQuery) {
        String sortOrder = (pQuery == null) ? "date DESC" : pQuery;

        Cursor _Cursor = getContentResolver().query(
                android.provider.CallLog.Calls.CONTENT_URI,
                new String[] {
                        android.provider.CallLog.Calls.DATE,
                        android.provider.CallLog.Calls.NUMBER,
                        android.provider.CallLog.Calls.CACHED_NAME,
                        android.provider.CallLog.Calls.TYPE
                }, pCondition, null, sortOrder);

        try {
            itemType = 0;
            mCallLogList.clear();
            // The cursor is handed to the activity's managed-cursor handling before it is checked
            // for null or empty.
            startManagingCursor(_Cursor);
            if ((_Cursor == null) || (_Cursor.getCount() == 0)) {
                return;
            }

            for (int i = 0; i < _Cursor.getCount(); i++) {
                _Cursor.moveToPosition(i);
                CallLogData _CallLogData = new CallLogData();
                String _Number = _Cursor.getString(_Cursor
                        .getColumnIndex(android.provider.CallLog.Calls.NUMBER));
                if (_Number != null) {
                    // Dashes and spaces are removed before comparing; for example "138-0013 8000"
                    // becomes "13800138000".
                    _Number = _Number.replace("-", "").replace(" ", "");
                } else {
                    _Number = "";
                }
                // Numbers of three or fewer characters are left out of the list.
                if (_Number.length() > 3) {
                    _CallLogData.number = _Number;
                    _CallLogData.name = _Cursor
                            .getString(_Cursor
                                    .getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
                    _CallLogData.date = _Cursor
                            .getString(_Cursor
                                    .getColumnIndex(android.provider.CallLog.Calls.DATE));
                    _CallLogData.type = _Cursor
                            .getString(_Cursor
                                    .getColumnIndex(android.provider.CallLog.Calls.TYPE));
                    _CallLogData.itemType = 0;
                    // In_Phone becomes 0 when the call log holds no cached name for the number.
                    if ((_CallLogData.name == null) || (_CallLogData.name.equals(""))) {
                        _CallLogData.In_Phone = 0;
                    }
                    MobileUtil.analysePhoneNumber(_Number);
                    boolean flag = true;
                    // Entries are merged by number: with newest-first order the first row kept is
                    // the latest call, and each later row with the same number only raises its
                    // times. Example: three calls to one number give one entry whose times went up
                    // twice.
                    for (int j = 0; j < mCallLogList.size(); j++) {
                        if (mCallLogList.get(j).number.equals(_Number)) {
                            mCallLogList.get(j).times++;
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        mCallLogList.add(_CallLogData);
                    }
                }

                // Posted once per cursor row, including skipped rows, and each handled message
                // builds a fresh adapter.
                mHandler.sendEmptyMessage(7);
            }
        } catch (Exception ex) {
            // ignore
        } finally {
            // On versions before Ice Cream Sandwich the cursor is closed here; on later ones it is
            // left to the managed-cursor handling.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                _Cursor.close();
            }
        }
    }

    // 查询系统收信箱消息
    private void getRollText() {
        // Runs on the queryRollText thread, so the sleeps do not block the UI.
        final int type = 9;// 滚动条文字
        DatabaseHelper _DatabaseHelper = new DatabaseHelper(this, "msg_db",
                null, 1);
        Cursor _Cursor = _DatabaseHelper.getCursor(type);

        rolltxt = "";
        if ((_Cursor != null) && (_Cursor.getCount() > 0)) {

            // Re-reads the first row up to ten times, one second apart, and stops as soon as its
            // text is non-empty; the worst case takes about ten seconds. The version column is
            // read along with it.
            for (int i = 0; i < 10; i++) {

                _Cursor.moveToFirst();
                version = _Cursor.getString(_Cursor
                        .getColumnIndex("version"));
                rolltxt = _Cursor.getString(_Cursor
                        .getColumnIndex("string"));

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if ((rolltxt != null) && (!rolltxt.equals(""))) {
                    break;
                }
            }

            _Cursor.close();
            _DatabaseHelper.close();
            // The text is shown by mHandler case 8 on the main thread, never from this thread.
            mHandler.sendEmptyMessage(8);

        } else {

            // With no rows, the cursor is closed only on versions before Ice Cream Sandwich.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                _Cursor.close();
            }
            _DatabaseHelper.close();

        }

    }

    // 将拼音字母转换为九宫格按键数字
    private String charChangeToNum(String string) {
        // Maps each letter to its phone-keypad digit after lowercasing; any other character is
        // dropped, so the result can be shorter. Example: "Zhang" gives "94264".
        String lowCaseString = string.toLowerCase();

        StringBuilder numStrBld = new StringBuilder();

        for (int i = 0; i < lowCaseString.length(); i++) {
            String _chr = Character.toString(lowCaseString.charAt(i));
            if (_chr.equals("a") || _chr.equals("b") || _chr.equals("c")) {

                numStrBld.append("2");
            } else {
                if (_chr.equals("d") || _chr.equals("e") || _chr.equals("f")) {
                    numStrBld.append("3");
                } else {
                    if (_chr.equals("g") || _chr.equals("h") || _chr.equals("i")) {
                        numStrBld.append("4");
                    } else {
                        if (_chr.equals("j") || _chr.equals("k")
                                || _chr.equals("l")) {
                            numStrBld.append("5");
                        } else {
                            if (_chr.equals("m") || _chr.equals("n")
                                    || _chr.equals("o")) {
                                numStrBld.append("6");
                            } else {
                                if (_chr.equals("p") || _chr.equals("q")
                                        || _chr.equals("r")
                                        || _chr.equals("s")) {
                                    numStrBld.append("7");
                                } else {
                                    if (_chr.equals("t") || _chr.equals("u")
                                            || _chr.equals("v")) {
                                        numStrBld.append("8");
                                    } else {
                                        if (_chr.equals("w") || _chr.equals("x")
                                                || _chr.equals("y")
                                                || _chr.equals("z")) {
                                            numStrBld.append("9");
                                        }

                                    }

                                }

                            }
                        }
                    }
                }
            }

        }
        return numStrBld.toString();

    }

    /** method for long click call log */
    private void callLogItemLongClick() {

        // Adds two menu entries with ids 1 and 2, which onContextItemSelected handles.
        mDiallogList
                .setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v,
                            ContextMenu.ContextMenuInfo info) {
                        menu.add(0, 1, 0,
                                getString(R.string.callLog_delete_entry));
                        menu.add(0, 2, 0,
                                getString(R.string.callLog_delete_all));
                    }
                });

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            AdapterView.AdapterContextMenuInfo _AdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();

            // The menu position indexes mCallLogList; a ClassCastException from the menu info is
            // caught and returns false.
            CallLogData _CallLogData = mCallLogList
                    .get(_AdapterContextMenuInfo.position);
            if (null == _CallLogData)
                return false;

            switch (item.getItemId()) {
            // Deletes system call-log rows for this number and, on success, reloads the list with
            // setListItemAdapter.
            case 1:
                String _Number = _CallLogData.number;
                if ((_Number != null) && (_Number.length() > 0)) {

                    if (!PhoneUtilsFunction.deleteCallLogByNumber(this, _Number)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.callLog_delete_fail), 3000)
                                .show();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.callLog_delete_success),
                                3000).show();
                        setListItemAdapter("", null);
                    }
                }
                break;
            case 2:
                // Asks for confirmation first; only the positive button clears anything, and the
                // neutral button just closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle(
                                getString(R.string.callLog_delDialog_title))
                        .setMessage(
                                getString(R.string.callLog_delDialog_message))
                        .setNeutralButton(
                                getString(R.string.callLog_delDialog_no), null)
                        .setPositiveButton(
                                getString(R.string.callLog_delDialog_yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // The local list is emptied before the system log is
                                        // cleared and reloaded.
                                        mCallLogList.clear();
                                        clearCallLog();
                                    }
                                }).show();
                return true;
            default:
                return false;
            }

        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** clear calllog from android system */
    private void clearCallLog() {
        // Reloads the list only after PhoneUtilsFunction.clearCallLog reports success.
        if (PhoneUtilsFunction.clearCallLog(this)) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.callLog_delete_success), 3000).show();
            setListItemAdapter("", null);
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.callLog_delete_fail), 3000).show();
        }
    }

    /**
     * Shows a dialog whose positive button opens ChongZhiActivity, passing a Bundle under "KEY"
     * with TYPE 3 and a card name.
     */
    private void showNotFundsDialog(String tip, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(tip)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(msg)
                .setPositiveButton(R.string.not_funds_go,
                        new DialogInterface.OnClickListener() {
                            // 确定
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                dialog.dismiss();
                                Intent mGRSCIntent = new Intent();
                                Bundle _Bundle = new Bundle();
                                _Bundle.putInt("TYPE", 3);
                                _Bundle.putString("NAME", getString(R.string.app_chongzhika_3));
                                mGRSCIntent.putExtra("KEY", _Bundle);
                                mGRSCIntent.setClass(
                                        DialActivity.this,
                                        ChongZhiActivity.class);
                                startActivity(mGRSCIntent);
                            }
                        })
                .setNegativeButton(R.string.not_funds_no,
                        new DialogInterface.OnClickListener() {
                            // 取消
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    // 获取网络时间
    private void getNowDate() {

        // Runs on a background thread from getBalanceDateRun and always ends by posting message 9.
        long iNowdate = 0;
        try {

            URL url = new URL("http://www.baidu.com/");
            URLConnection uc = url.openConnection();
            uc.connect();
            uc.setConnectTimeout(2000);// 超时设置
            // getDate returns the server's Date header in milliseconds, or 0 when it is absent, in
            // which case Common.iNowDate is left as it was.
            iNowdate = uc.getDate();
            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd");
            String formatted = sdFormat.format(Long.valueOf(iNowdate));
            Log.i(TAG, "获取的网络时间 ==" + formatted);
            if (iNowdate != 0) {
                Common.iNowDate = iNowdate;
                Log.i(TAG, "format after =" + Common.iNowDate);
            }

            Log.i(TAG, "Nettime=" + iNowdate);
        } catch (Exception e) {
            // Any exception, such as no network, falls back to the device clock.
            Common.iNowDate = System.currentTimeMillis();
            Log.i(TAG, "location date" + Common.iNowDate);
        }

        mHandler.sendEmptyMessage(9);
    }

    // 有效期提示
    private void notFundsTip() {

        // Counts whole days from the current time to the account's expiry date and picks which
        // warning to show, if any.
        long iday = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // A far-future default means a validity string that fails to parse gives a large day count
        // and no dialog.
        long ivalid = 100000000000000000l;
        try {
            ivalid = sdf.parse(Common.iValid).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (Common.iNowDate != 0) {
            // One day is 86,400,000 ms, and integer division truncates toward zero. Example:
            // expiry 3.5 days ahead gives 3, and expiry half a day past gives 0, which counts as
            // expired.
            iday = (ivalid - Common.iNowDate) / (24 * 60 * 60 * 1000);

            Log.i(TAG, "nowdate=" + Common.iNowDate);
            Log.i(TAG, "valid=" + ivalid);
            Log.i("有效期提示", "iday=" + iday);
        } else {
            // With no known current time, 10 days is used, which is above the 7-day threshold, so
            // no dialog appears.
            iday = 10;
        }

        if (iday <= 7) {
            // Monthly accounts are warned only once the expiry day is reached or passed.
            if (Common.iBaoyue == 1) {// 包月

                if (iday <= 0) {
                    showNotFundsDialog(
                            getResources().getString(R.string.not_funds_tip3),
                            getResources().getString(R.string.not_funds_msg3));
                }
            } else {
                // Other accounts get the "expiring soon" dialog for 1 to 7 days left and the
                // "expired" dialog for 0 or less.
                if ((iday <= 7) && (iday > 0)) {
                    showNotFundsDialog(
                            getResources().getString(R.string.not_funds_tip2),
                            getResources().getString(R.string.not_funds_msg2));
                } else {
                    showNotFundsDialog(
                            getResources().getString(R.string.not_funds_tip3),
                            getResources().getString(R.string.not_funds_msg3));
                }
            }

        }

    }

    /**
     * Records the call just made in the local list without querying the system log, and posts 7 to
     * redraw it.
     */
    private void updateCalllog() {
        // 更新通话记录
        CallLogData _CallLogData = new CallLogData();
        if ((Common.iCallNumber != null) && (Common.iCallNumber.length() > 0)) {
            for (int i = 0; i < mCallLogList.size(); i++) {// 是否有该号码

                // An existing entry for the number gets times plus one, the current time as its
                // date and type "2", the outgoing-call value in CallLog.Calls, and moves to the
                // front.
                if (mCallLogList.get(i).number.equals(Common.iCallNumber)) {// 通话记录有该号码
                    CallLogData _CallLogData1 = mCallLogList.get(i);
                    _CallLogData1.times += 1;
                    _CallLogData1.date = String.valueOf(System
                            .currentTimeMillis());
                    _CallLogData1.type = "2";
                    mCallLogList.remove(i);

                    mCallLogList.add(0, _CallLogData1);
                    mHandler.sendEmptyMessage(7);
                    // Clearing the number makes a second run do nothing until a new call sets it.
                    Common.iCallNumber = "";
                    return;
                }
            }

            // A number not yet in the list is added at the front with the number also used as its
            // name.
            _CallLogData.name = Common.iCallNumber;
            _CallLogData.number = Common.iCallNumber;
            _CallLogData.date = String.valueOf(System.currentTimeMillis());
            _CallLogData.type = "2";
            mCallLogList.add(0, _CallLogData);
            mHandler.sendEmptyMessage(7);
            Common.iCallNumber = "";
        }
    }

    /** on resume */
    @Override
    protected void onResume() {
        // Restarts the one-second timer that onPause stopped.
        super.onResume();
        startTimer();
        if (Common.deleteCalllogFlag) {
            Common.deleteCalllogFlag = false;
        }
        // Stops MediaPlayService when it is running.
        if (MobileUtil.isServiceWork(this, "com.valrotec.service.MediaPlayService")) {
            Intent _Intent = new Intent(this, MediaPlayService.class);
            stopService(_Intent);
        }
        showBalance();
        // Starts SIP registration again whenever the last attempt has not succeeded.
        if (!SipConfig.g_RegisterSuc) {
            initNetCall();
        }
    }

    /** show blance */
    private void showBalance() {
        // Monthly accounts show the plan text when it is longer than one character, otherwise the
        // raw balance.
        if (Common.iBaoyue == 1) {// 包月
            if (Common.iBycontent.length() > 1) {

                mtvDisplayBalance.setText(Common.iBycontent);
            } else {

                mtvDisplayBalance.setText(Common.iBalance);
            }
        } else {
            // Others show yuan, or minutes when Common.iShowMin is 1: balance divided by
            // Common.iRate and truncated. Example: "12.5" at rate 0.2 gives 62.5, shown as 62
            // minutes.
            if (Common.iShowMin != 1) {
                mtvDisplayBalance.setText(Common.iBalance + "元");
            } else {

                float mfloat = Float.valueOf(Common.iBalance);
                mfloat = mfloat / Common.iRate;
                int mInt = new Float(mfloat).intValue();

                mtvDisplayBalance.setText(String.valueOf(mInt) + "分钟");
            }

        }

    }

    /**
     * Stopping the timer here means no network or advert ticks arrive while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
        mUpdateCalllog = true;
    }

    /**
     * Stops the timer and unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Parses the balance reply as status|balance|validity. Example: "1|0.30|…" stores 0.30, shows
     * it, and opens the low-funds dialog once because 0.30 is below 0.50.
     */
    @Override
    public void postExecute(String result, int requType) {

        /*
         * 服务器响应:账户信息查询
         */
        if ((result == null) || (result.length() == 0)) {
            return;
        }
        Log.i(TAG, "query return = " + result);

        String[] tmp = Common.split(result, "|");
        // Replies with fewer than three fields, or a status other than "1", change nothing.
        if ((tmp.length < 3) || (!tmp[0].equals("1"))) {
            return;
        }
        Common.iBalance = tmp[1];
        if (Common.iBaoyue == 1) {// 包月

            if (Common.iBycontent.length() > 1) {

                mtvDisplayBalance.setText(Common.iBycontent);
            } else {

                mtvDisplayBalance.setText(Common.iBalance);
            }
        } else {
            if (Common.iShowMin != 1) {
                mtvDisplayBalance.setText(Common.iBalance + "元");
            } else {

                float mfloat = Float.valueOf(Common.iBalance);
                mfloat = mfloat / Common.iRate;
                int mInt = new Float(mfloat).intValue();

                mtvDisplayBalance.setText(String.valueOf(mInt) + "分钟");
            }

        }

        // The balance string must be numeric, since Float.parseFloat throws otherwise.
        float balance = Float.parseFloat(Common.iBalance);
        if (balance < 0.50 && mshowFundsTip) {// 账户余额小于0.50时提示加款
            showNotFundsDialog(
                    getResources().getString(R.string.not_funds_tip1),
                    getResources().getString(R.string.not_funds_msg1));
            mshowFundsTip = false;
        }

        // The third field is the expiry date, in the yyyy/MM/dd form that notFundsTip parses.
        Common.iValid = tmp[2]; // 账户有效期
        if (mshowTimeTip) {// 获取网络时间并提示有效期
            // The date fetch runs off the main thread; its result comes back through message 9.
            new Thread(getBalanceDateRun).start();
            mshowTimeTip = false;

        }

        if (mshowbalanceTip) {
            mshowbalanceTip = false;
        }
    }

    /** init sip */
    private void initNetCall() {
        // Loads the saved SIP account; with a server address it starts SIP at once, otherwise it
        // asks the server for an account first.
        LogUtil.i("initNetCall");
        
        try {
            mModel = SipAccountFactory.getNetCallConfig(mModel);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        
        if (mModel.getIp() !=null && mModel.getIp().length() > 0){
                Log.e("test", "onResume InitSip");
                // mHandler is handed to InitSip together with the account settings.
                VIVOApplication.getInstance().InitSip(mModel,mHandler);
            }else{
                Log.e("test", "getSipAccount");
                getSipAccount();
            }
    }

    /**
     * Reads the MemTotal line of /proc/meminfo and converts KB to MB. Example: "MemTotal: 2048000
     * kB" splits into three fields and gives 2000; an I/O error gives 0.
     */
    private long getTotalMemory() {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] fields;
        long initial_memory = 0;

        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

            fields = firstLine.split("\\s+");
            initial_memory = Integer.valueOf(fields[1]).intValue();// 获得系统总内存，单位是KB

            bufferedReader.close();
        } catch (IOException e) {

        }
        return initial_memory / 1024;
    }
    
    
    /**
     * Appends one line to test.txt in the app's files directory, used to trace SIP account
     * requests.
     */
    void log(String msg)
    {
        File path = VIVOApplication.mContext.getFilesDir();
        WriterFile(path+"/test.txt", msg+"\r\n");
    }
    
    /**
     * Opens the file for read-write, seeks to its end and writes, so each call appends; writeBytes
     * keeps only the low eight bits of each char.
     */
    public static void WriterFile(String fileName, String content){
        try {
            LogUtil.i("WriteStream...");
            RandomAccessFile randomFile = new RandomAccessFile(fileName, "rw");
            long fileLength = randomFile.length();
            randomFile.seek(fileLength);
            randomFile.writeBytes(content);
            randomFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 获取sip账户
    private void getSipAccount(){
        // Requests a SIP account from SipConfig.g_RegisterUrl and logs the start, the outcome and
        // the elapsed milliseconds to test.txt.
        log(Common.iMyPhoneNumber +"|"+"Start(getSipAccount)");
        
        RequestCallBack<String> handler = new RequestCallBack<String>() {
            
            
            // Timing state for one request: set in onStart and on completion, then written to the
            // log with the collected content.
            long TimeStart = 0;
            long TimeEnd = 0;
            String content = "";
            @Override
            public void onStart() {
                super.onStart();
                LogUtil.i("onStart..");
                TimeStart = System.currentTimeMillis();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.w("result :" + responseInfo.toString());

                NetCallRegisterModel model = JsonUtil.json2Object(
                        responseInfo.result, NetCallRegisterModel.class);
                LogUtil.w("result :" + model);
                if (model != null) {
                    // A code of "-1" means the server gave no account and is only logged.
                    if (model.getCode().equals("-1")) {
                        TimeEnd = System.currentTimeMillis();
                        content += "获取sip帐号失败";
                        LogUtil.w("获取sip帐号失败");
                    } else {
                        Log.e("test", model.toString());
                        // Copies phone, password, IP and port into a fresh SipAccountModel, starts
                        // SIP with it, and saves it, so the next initNetCall finds an address and
                        // skips this request.
                        mModel = new SipAccountModel();
                        mModel.setSipphone(model.getSipphone());
                        mModel.setSippwd(model.getSippwd());
                        mModel.setIp(model.getIp());
                        mModel.setPort(model.getPort());
                        VIVOApplication.getInstance().InitSip(mModel,mHandler);

                        // 保存sip配置参数
                        SipAccountFactory.saveNetCallConfig(mModel);
                        TimeEnd = System.currentTimeMillis();
                        content += model.toString();
                    }
                }else{
                    content += "null";
                }
                // Log line format is content, a pipe, then elapsed milliseconds.
                log(content+"|"+ String.valueOf(TimeEnd - TimeStart));
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.e(msg);
                TimeEnd = System.currentTimeMillis();
                content = content + "onFailure|"+msg;
                log(content+"|"+ String.valueOf(TimeEnd - TimeStart));
            }
        };
        // The request body comes from getSipAccountParams and the reply goes to the callback
        // above.
        InterfaceServer.getInstance().requestInterface(getSipAccountParams(), handler,
                SipConfig.g_RegisterUrl);
    }

    /**
     * Builds a JSON body with phone, agentid and md5 fields; md5 stays null when MD5 is
     * unavailable.
     */
    private RequestParams getSipAccountParams() {
        String mStrAgentId = Common.iAgentId;
        String mStrPhoneNum = Common.iMyPhoneNumber;

        JsonObjectMaker mk = new JsonObjectMaker();
        mk.addParams("phone", mStrPhoneNum);
        mk.addParams("agentid", mStrAgentId);
        String md5 = null;
        try {
            // Hashes the phone number, agent id and a fixed suffix in that order.
            md5 = MD5.getMD5(mStrPhoneNum + mStrAgentId + "YOUR_SIP_MD5_SALT");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        mk.addParams("md5", md5);
        RequestParams params = new RequestParams();
        try {
            // StringEntity built from only a string uses ISO-8859-1, which is why the encoding
            // exception must be handled.
            params.setBodyEntity(new StringEntity(mk.getJSONString()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return params;
    }
}
