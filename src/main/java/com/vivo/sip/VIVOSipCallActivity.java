/*
 * Shows an outgoing SIP call screen. It places a call to the number and name passed in the
 * launching Intent, turns call-state callbacks into status text, lets the user toggle mute and
 * speakerphone or hang up, and writes an outgoing call-log entry when it closes. The
 * advert-loading thread and the call Timer touch no views themselves. They post message codes to a
 * Handler created on the main thread, and that Handler does those view updates. Advert images fill
 * a ViewPager with a row of dot indicators, and the call timer pages through them.
 */
package com.vivo.sip;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.DialActivity;
import com.valrotec.VIVOApplication;
import com.valrotec.db.AdvertBaseHelper;
import com.valrotec.sip.CallStateCallBack;
import com.valrotec.sip.SipConfig;
import com.valrotec.sip.VIVOSip;
import com.valrotec.utils.LogUtil;
import com.valrotec.utils.SlideImageLayout;
import com.garnofen.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the call-state listener in onCreate and clears that registration in
 * onDestroy, so state events only reach a live screen.
 */
public class VIVOSipCallActivity extends Activity implements View.OnClickListener,
        CallStateCallBack.CallStateCallBackInterface {
    private static final String TAG = "CallWaitSip";

    /**
     * Copies of the view ids so onClick can switch on them as constants.
     */
    private static final int BTN_MICROPHONE = R.id.cw_btn_mt;
    private static final int BTN_SPEAKER = R.id.cw_btn_voice;
    private static final int BTN_END_CALL = R.id.cw_btn_end;

    private Button mBtnMicrophone;
    private Button mBtnSpeaker;

    private Button mBtnEndCall;

    private TextView mTVCallNum;
    private TextView mTvCallName;
    private TextView mTvCallState;
    private TextView mtvCallTime;

    private boolean mMicro = false;
    private boolean mSpeaker = false;

    private String mCallNum = null;
    private String mCallName = null;

    /**
     * Shared between onCallStateCallBack, which writes it, and the Handler, which shows it on
     * SET_CALL_STATE_CONTENT.
     */
    private String mCallStateContent = "正在使用直拨";

    /**
     * Message codes the Handler dispatches on; background work posts these instead of updating
     * views.
     */
    private static final int INIT_ADVERT_VIEW = 1;
    private static final int SET_ADVERT_CURRENT_ITEM = 2;
    private static final int SET_CALLTIME = 3;
    private static final int END_CALL = 4;
    private static final int SET_CALL_STATE_CONTENT = 5;
    private static final int START_TIMER = 6;

    private ViewPager mViewPager;
    private ViewGroup mImageCircleView = null;
    private ImageView[] mImageCircleViews = null;
    private ArrayList<View> mImagePageViews = null;

    private Handler mHandler;

    private ArrayList<Bitmap> mAdvertBitmaps = new ArrayList<Bitmap>();

    private SlideImageLayout mSlideImageLayout;

    private int pageIndex = 0;
    private int mAdvertPlayDelay = 0;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    /**
     * Elapsed call time advanced once a second by the timer task; mCount holds the seconds part
     * and feeds both the on-screen clock and the logged duration.
     */
    private int mHour = 0;
    private int mMinute = 0;
    private int mSecond = 0;

    private int mCount = 0;

    private AudioManager mAudioManager;

    private boolean mIsCallIng = false;

    /**
     * Opens the call screen only when SipConfig.g_RegisterSuc is true; otherwise it just shows a
     * toast and no activity starts.
     */
    public static void actionStart(Context context, String callnum,
            String callname) {

        Intent i = new Intent(context, VIVOSipCallActivity.class);
        i.putExtra("callnum", callnum);
        i.putExtra("callname", callname);
        LogUtil.i("CallName :" + callname + "| CallNum :" + callnum);
        if (false == SipConfig.g_RegisterSuc) {
            Toast.makeText(context, "Sip No Register", Toast.LENGTH_SHORT)
                    .show();
        } else {
            context.startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.callwait);


        // Both extras are read without null checks, so the activity expects to be started through
        // actionStart or with an equivalent Intent.
        mCallNum = getIntent().getExtras().getString("callnum");
        mCallName = getIntent().getExtras().getString("callname");
        LogUtil.i("CallName :" + mCallName + "| CallNum :" + mCallNum);
        // Registered before submitCall so state changes for the call placed below reach this
        // activity.
        VIVOSip.MyCallback.setCallBack(this);
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case INIT_ADVERT_VIEW:
                    initAdvertViews();
                    break;
                // Advances the advert pager one page and wraps from the last page to the first,
                // e.g. with three pages 0, 1, 2, 0; it does nothing until the pager and page list
                // exist and at least one dot was built.
                case SET_ADVERT_CURRENT_ITEM:
                    if (mViewPager != null && mImagePageViews != null) {
                        if (mImageCircleViews.length != 0) {
                            if (mViewPager.getCurrentItem() == mImagePageViews
                                    .size() - 1) {
                                mViewPager.setCurrentItem(0);
                            } else {
                                mViewPager.setCurrentItem(mViewPager
                                        .getCurrentItem() + 1);
                            }
                        }
                    }
                    break;
                case SET_CALLTIME:
                    // Values are not zero-padded, so 2 minutes 5 seconds shows as 0:2:5.
                    mtvCallTime.setText(mHour + ":" + mMinute + ":" + mCount);
                    break;
                case END_CALL:
                    // Finishing leads to onDestroy, which logs the call and ends it.
                    finish();
                    break;
                case SET_CALL_STATE_CONTENT:
                    mTvCallState.setText(mCallStateContent);
                    break;
                default:
                    break;
                }
            }

        };
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initView();
        LogUtil.w("process" + android.os.Process.myPid());
        submitCall(mCallNum);
    }

    /**
     * Runs on the main thread after getAdvert has filled mAdvertBitmaps. It builds one page view
     * and one dot per bitmap and clears any old dots first so they are not doubled.
     */
    private void initAdvertViews() {
        mImagePageViews = new ArrayList<View>();
        mSlideImageLayout = new SlideImageLayout(VIVOSipCallActivity.this);
        mViewPager.setCurrentItem(mAdvertBitmaps.size());
        mSlideImageLayout.setCircleImageLayout(mAdvertBitmaps.size());
        mImageCircleViews = new ImageView[mAdvertBitmaps.size()];
        mImageCircleView.removeAllViews();

        for (int i = 0; i < mAdvertBitmaps.size(); i++) {
            mImagePageViews.add(mSlideImageLayout
                    .getSlideImageLayout(mAdvertBitmaps.get(i)));
            mImageCircleViews[i] = mSlideImageLayout.getCircleImageLayout(i);
            mImageCircleView
                    .addView(mSlideImageLayout
                            .getLinearLayout(mImageCircleViews[i], 10, 10));
            mViewPager.setAdapter(new SlideImageAdapter());
        }

    }

    /**
     * Runs on a worker thread. It decodes each non-null "bitmap" blob into mAdvertBitmaps and
     * posts INIT_ADVERT_VIEW only when the query returned rows, so an empty table leaves the pager
     * empty. Any exception is printed and swallowed, so the call screen works without adverts.
     */
    private void getAdvert() {
        try {
            AdvertBaseHelper dbHelper = new AdvertBaseHelper(this, "advert_db",
                    null, 8);
            Cursor cursor = dbHelper.queryByType(1);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    byte[] rawImage = cursor
                            .getBlob(cursor.getColumnIndex("bitmap"));
                    if (rawImage != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(
                                rawImage, 0, rawImage.length);
                        mAdvertBitmaps.add(bitmap);
                    }
                } while (cursor.moveToNext());
                mHandler.sendEmptyMessage(INIT_ADVERT_VIEW);
            }

            cursor.close();
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i("AdvertSize :" + mAdvertBitmaps.size());
    }

    private void initView() {
        mTvCallName = (TextView) findViewById(R.id.cw_tv_name);
        mTvCallName.setText(mCallName);
        mTVCallNum = (TextView) findViewById(R.id.cw_tv_number);
        mTVCallNum.setText(mCallNum);
        mTvCallState = (TextView) findViewById(R.id.cw_status_tip);
        mTvCallState.setText("正在使用直拨呼叫:" + mCallNum);
        mBtnEndCall = (Button) findViewById(R.id.cw_btn_end);
        mBtnMicrophone = (Button) findViewById(R.id.cw_btn_mt);
        mBtnSpeaker = (Button) findViewById(R.id.cw_btn_voice);
        mViewPager = (ViewPager) findViewById(R.id.vp_call_ad);
        mImageCircleView = (ViewGroup) findViewById(R.id.layout_circle_images);
        mtvCallTime = (TextView) findViewById(R.id.cw_callTimer);
        mtvCallTime.setText("");
        mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
        mBtnEndCall.setOnClickListener(this);
        mBtnMicrophone.setOnClickListener(this);
        mBtnSpeaker.setOnClickListener(this);

        // Sets the mute and speaker button images to match the initial false flags.
        updateStatus();
        new Thread(new Runnable() {

            @Override
            public void run() {
                getAdvert();
            }
        }).start();
    }

    private void submitCall(String num) {

        LogUtil.w("submitCall" + num);

        // A null or empty number places no call; the screen stays open with no state updates.
        if (num == null || num.length() == 0) {
            return;
        }

        SipRegisterServer.MakeCall(num);
    }

    /**
     * Reached both from the end button and again from onDestroy.
     */
    private void didBtnEnd() {
        // 通话呼叫结束
        VIVOApplication.getInstance();
        VIVOApplication.EndCall();
        finish();
    }

    /**
     * The flag is flipped first so the button image and the audio state both follow the new value.
     */
    private void didBtnMute() {
        // 麦克风
        mMicro = !mMicro;
        updateStatus();
        mAudioManager.setMicrophoneMute(mMicro);
    }

    private void didBtnSpeaker() {
        // 扬声器
        mSpeaker = !mSpeaker;
        updateStatus();
        mAudioManager.setSpeakerphoneOn(mSpeaker);
    }

    /**
     * Picks each button's drawable from its flag; called after every toggle so the images never
     * lag the audio state.
     */
    private void updateStatus() {
        if (mMicro) {
            mBtnMicrophone.setBackgroundResource(R.drawable.ic_mute_select);
        } else {
            mBtnMicrophone.setBackgroundResource(R.drawable.ic_mute_normol);
        }

        if (mSpeaker) {
            mBtnSpeaker.setBackgroundResource(R.drawable.ic_mic_select);
        } else {
            mBtnSpeaker.setBackgroundResource(R.drawable.ic_mic_normol);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtil.w("onDestroy");
        // Both the Timer and its task are cancelled so no further ticks post to the Handler after
        // the screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        VIVOSip.MyCallback.setCallBack(null);
        // The call log is written before the call is ended, using the time counted so far.
        addCallLog();
        didBtnEnd();
        DialActivity.getInstance().submitQuery();
        // Mute and speakerphone are reset so the device audio is not left in the call's state.
        mMicro = false;
        mSpeaker = false;
        mAudioManager.setMicrophoneMute(mMicro);
        mAudioManager.setSpeakerphoneOn(mSpeaker);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case BTN_MICROPHONE:
            didBtnMute();
            break;

        case BTN_SPEAKER:
            didBtnSpeaker();
            break;

        case BTN_END_CALL:
            didBtnEnd();
            break;

        default:
            break;
        }
    }

    /* 将通讯记录添加到数据库 */
    private void addCallLog() {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, mCallNum);
        values.put(CallLog.Calls.DATE, System.currentTimeMillis());
        values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        // Duration in seconds from the timer fields, e.g. 0 h, 2 min, 5 s gives 0 + 120 + 5 = 125.
        values.put(CallLog.Calls.DURATION, mHour * 60 * 60 + mMinute * 60
                + mCount);
        values.put(CallLog.Calls.NEW, 1);
        values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
        values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
        values.put(CallLog.Calls.CACHED_NAME, mCallName);
        getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * Reuses an existing Timer and task if present and fires the task every 1000 ms after a 1000
     * ms delay. The task runs off the main thread, so it only changes counters and posts messages.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {

                @Override
                public void run() {

                    // Seconds roll into minutes past 59 and minutes into hours, e.g. 59 s plus one
                    // tick becomes 0 s with one more minute.
                    mCount = mCount + 1;
                    if (mCount > 59) {
                        mCount = 0;
                        mMinute = mMinute + 1;
                        if (mMinute > 59) {
                            mMinute = 0;
                            mHour = mHour + 1;
                        }
                    }
                    // mAdvertPlayDelay counts 0 to 3 before it resets, so the advert pager moves on
                    // every fourth tick, which is every 4 seconds.
                    if (mAdvertPlayDelay == 3) {
                        mAdvertPlayDelay = 0;
                        mHandler.sendEmptyMessage(SET_ADVERT_CURRENT_ITEM);
                    } else {
                        mAdvertPlayDelay++;
                    }
                    mHandler.sendEmptyMessage(SET_CALLTIME);
                }
            };
        }
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    @Override
    public void onCallStateCallBack(int call_state) {
        LogUtil.i("onCallState:" + call_state);
        switch (call_state) {
        case 1: /* 开始震铃 */
            LogUtil.i("/* 开始震铃 */");
            mCallStateContent = "正在提交通话请求";
            break;
        case 3: /* 对方振铃 */
            LogUtil.i("/* 对方振铃 */");
            mCallStateContent = "对方振铃";
            break;
        case 4: /* 开始计时 */
            startTimer();
            break;
        case 5: /* 呼叫接通 */
            LogUtil.i("/* 呼叫接通 */");
            mCallStateContent = "呼叫接通";
            break;
        case 6: /* 呼叫挂断 */
            LogUtil.i("/* 呼叫挂断 */");
            mCallStateContent = "呼叫挂断";
            mHandler.sendEmptyMessage(END_CALL);
            break;
        default:
            break;
        }
        mHandler.sendEmptyMessage(SET_CALL_STATE_CONTENT);
    }

    private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Records the selected page, passes it to the slide layout, and marks that page's dot as
         * selected while every other dot is cleared.
         */
        @Override
        public void onPageSelected(int arg0) {
            pageIndex = arg0;
            mSlideImageLayout.setPageIndex(arg0);
            for (int i = 0; i < mImageCircleViews.length; i++) {
                mImageCircleViews[arg0]
                        .setBackgroundResource(R.drawable.dot_selected);
                if (arg0 != i) {
                    mImageCircleViews[i]
                            .setBackgroundResource(R.drawable.dot_none);
                }
            }
        }
    }

    ;

    private class SlideImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Page count follows mImagePageViews, which initAdvertViews builds before it sets this
            // adapter.
            return mImagePageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(View container, int index) {
            // An exception while adding the page is ignored, and the view is still returned as the
            // page key.
            try {
                ((ViewPager) container).addView(mImagePageViews.get(index));
            } catch (Exception e) {
            }
            return mImagePageViews.get(index);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Removes a page view only when the position is inside the current list, so a stale
            // position is ignored.
            if (mImagePageViews.size() != 0 && position < mImagePageViews.size()) {
                ((ViewPager) container).removeView(mImagePageViews.get(position));
            }

        }
    }
}
