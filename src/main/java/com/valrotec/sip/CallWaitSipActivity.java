/*
 * Shows the waiting and in-call screen for a direct SIP call, with an advert slideshow and a call
 * timer. actionStart opens it only once SIP registration has succeeded. onCreate builds the
 * main-thread Handler, wires the views, registers itself with VIVOSip.MyCallback and dials through
 * VIVOApplication.MakeCall. A background thread loads advert bitmaps from the database and posts
 * INIT_ADVERT_VIEW. One Timer ticks each second to count call time after call-state code 4, move
 * the slideshow on every sixth tick and post a time refresh. onDestroy stops the timer,
 * unregisters the callback, writes an outgoing call-log entry and asks DialActivity to requery.
 */
package com.valrotec.sip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.valrotec.utils.LogUtil;
import com.valrotec.utils.SlideImageLayout;
import com.garnofen.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SIP通话等待
 */
@SuppressLint("HandlerLeak") public class CallWaitSipActivity extends Activity implements View.OnClickListener,
		CallStateCallBack.CallStateCallBackInterface{

	//UI资源
	private TextView mTvCallName,mTvCallState;
	private Button mBtnEndCall; // 挂断
	private Button mBtnMicrophone; // 麦克风,静音
	private Button mBtnSpeaker; // 扬声器,免提
	/**
	 * These ids serve as the switch labels in onClick.
	 */
	private static final int BTN_END_CALL = R.id.cw_btn_end;
	private static final int BTN_MICROPHONE = R.id.cw_btn_voice;
	private static final int BTN_SPEAKER = R.id.cw_btn_mt;
	
	private ViewPager mViewPager;
	private SlideImageLayout mSlideImageLayout;
	private String mCallNum  = null;
	private String mCallName  = null;
	private static final String TAG = "CallWaitSip";
	private ViewGroup mImageCircleView = null;
	/**
	 * Holds one dot per advert, indexed by page position in onPageSelected.
	 */
	private ImageView[] mImageCircleViews = null;
	private ArrayList<View> mImagePageViews = null;
	/**
	 * Filled on the loader thread and read on the main thread only after INIT_ADVERT_VIEW arrives.
	 */
	private ArrayList<Bitmap> mAdvertBitmaps = new ArrayList<Bitmap>();
	private Handler mHandler;
	private final static int INIT_ADVERT_VIEW = 0x01; //1,加载广告
	private final static int SET_ADVERT_CURRENT_ITEM = 0x02; //2.设置广告当前项
	private final static int SET_CALLTIME = 0x03; //3.设置通话时间ui
	private final static int END_CALL = 0x04; //4.结束通话
	private int pageIndex = 0;
	/**
	 * Counts from 0 to 5; a tick that finds 5 resets it and posts SET_ADVERT_CURRENT_ITEM, so
	 * slides change on every sixth one-second tick.
	 */
	private int mAdvertPlayDelay = 0; //广告轮播计数，计满后切换到下一张
	private TimerTask mTimerTask;
	private Timer mTimer = new Timer();
	private TextView mtvCallTime;
	/**
	 * Written by the timer thread; mCount is the seconds part, and addCallLog turns mHour, mMinute
	 * and mCount into seconds.
	 */
	private int mHour = 0;
	private int mMinute = 0;
	private int mSecond = 0;
	private int mCount = 0;
	/**
	 * Set only by call-state code 4; until then the timer leaves the call time at zero.
	 */
	private boolean mIsCallIng = false;
	
	/** 进入界面*/
	public static void actionStart(Context context,String callnum,String callname){
		Intent intent = new Intent(context,CallWaitSipActivity.class);
		// onCreate reads back these two extra keys.
		intent.putExtra("callnum", callnum);
		intent.putExtra("callname", callname);
		LogUtil.i("CallName :"+callname+"| CallNum :"+callnum);
		// Without a successful registration only a toast appears and the activity is not started.
		if(!SipConfig.g_RegisterSuc){
			Toast.makeText(context, "Sip No Register", Toast.LENGTH_SHORT).show();
		}else{
			context.startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.callwait);
		// Expects the extras that actionStart sets.
		mCallNum = getIntent().getExtras().getString("callnum");
		mCallName = getIntent().getExtras().getString("callname");
		LogUtil.i("CallName :"+mCallName+"| CallNum :"+mCallNum);
		
		// Built before initView, because initView starts the loader thread and the timer, and both
		// post to this handler.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case INIT_ADVERT_VIEW:
					initAdvertViews();
					break;
				case SET_ADVERT_CURRENT_ITEM:
					// Wraps from the last page to page 0, otherwise moves one page on; with three
					// pages, item 2 goes to item 0.
					if(mViewPager != null && mImagePageViews != null && mImageCircleViews.length != 0){
						if(mViewPager.getCurrentItem() == (mImagePageViews.size() -1)){
							mViewPager.setCurrentItem(0);
						}else{
							mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
						}
					}
					break;
				case SET_CALLTIME: //设置呼叫时间
					// The text is unpadded: one minute five seconds shows as 0:1:5.
					mtvCallTime.setText(new StringBuilder().append(mHour).append(":").append(mMinute).append(":").append(mCount).toString());
					break;
				case END_CALL: //结束通话，回退上个界面
					CallWaitSipActivity.this.finish();
					break;
				}
			}
		};
		initView();
		// Registered before dialing, so state codes from this call reach onCallStateCallBack.
		VIVOSip.MyCallback.setCallBack(this);
		submitCall(mCallNum);
	}

	/**
	 * Runs on the main thread after getAdvert posts INIT_ADVERT_VIEW. It builds one page and one 10
	 * by 10 indicator dot per bitmap.
	 */
	private void initAdvertViews() {
		mImagePageViews = new ArrayList<View>();
		mSlideImageLayout = new SlideImageLayout(CallWaitSipActivity.this);
		mViewPager.setCurrentItem(mAdvertBitmaps.size());
		mSlideImageLayout.setCircleImageLayout(mAdvertBitmaps.size());
		mImageCircleViews = new ImageView[mAdvertBitmaps.size()];
		mImageCircleView.removeAllViews();
		for (int i = 0; i < mAdvertBitmaps.size(); i++) {
			mImagePageViews.add(mSlideImageLayout.getSlideImageLayout(mAdvertBitmaps.get(i)));
			mImageCircleViews[i] = mSlideImageLayout.getCircleImageLayout(i);
			mImageCircleView.addView(mSlideImageLayout.getLinearLayout(mImageCircleViews[i], 10, 10));
			mViewPager.setAdapter(new SlideImageAdapter());
		}
		
	}

	private void getAdvert() {
		try{
			AdvertBaseHelper advertHelper = new AdvertBaseHelper(CallWaitSipActivity.this,"advert_db",null,8);
			Cursor cursor = advertHelper.queryByType(1);
			// Rows are walked from the first; rows with a null bitmap blob add nothing to the
			// list.
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				do {
					byte[] in = cursor.getBlob(cursor
							.getColumnIndex("bitmap"));
					if (null != in) {
						Bitmap b = BitmapFactory.decodeByteArray(in, 0, in.length);
						mAdvertBitmaps.add(b);
					}
				} while (cursor.moveToNext());
				// Posted only after every row has been read, so initAdvertViews sees the full list.
				// It is never posted when the query returns no rows.
				mHandler.sendEmptyMessage(INIT_ADVERT_VIEW);
			}
			cursor.close();
			advertHelper.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		LogUtil.i("AdvertSize :" + mAdvertBitmaps.size());
	}

	private void initView() {
		mTvCallName = (TextView) findViewById(R.id.cw_tv_name);
		mTvCallName.setText(mCallName);
		mTvCallState = (TextView) findViewById(R.id.cw_status_tip);
		mTvCallState.setText("正在使用直拨...");
		mBtnEndCall = (Button) findViewById(R.id.cw_btn_end);
		mBtnMicrophone = (Button) findViewById(R.id.cw_btn_voice);
		mBtnSpeaker = (Button) findViewById(R.id.cw_btn_mt);
		mViewPager = (ViewPager) findViewById(R.id.vp_call_ad);
		mImageCircleView = (ViewGroup) findViewById(R.id.layout_circle_images);
		mtvCallTime = (TextView) findViewById(R.id.cw_callTimer);
		mtvCallTime.setText("");
		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
		mBtnEndCall.setOnClickListener(this);
		mBtnMicrophone.setOnClickListener(this);
		mBtnSpeaker.setOnClickListener(this);
		updateStatus();
		// Adverts load off the main thread, and the result reaches the views only through
		// mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getAdvert();
			}
		}).start();
		// Time counting stays off until call-state code 4, but the timer starts now so the
		// slideshow runs while the call connects.
		mIsCallIng = false;
		startTimer(); //开始广告定时器
	}
	
	private void submitCall(String num) {
		// A null or empty number returns without dialing, and the screen stays open.
		if(num == null || num.length() == 0){
			return;
		}
		VIVOApplication.getInstance();
		VIVOApplication.MakeCall(num);
	}


	private void didBtnEnd(){
		finish();
	}
	
	private void didBtnMute(){
		updateStatus();
	}
	
	private void didBtnSpeaker(){
		updateStatus();
	}
	
	private void updateStatus() {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling both the timer and its task stops any further tick from posting to the
		// handler after the activity is gone.
		if(mTimer != null)
			mTimer.cancel();
		if(mTimerTask != null)
			mTimerTask.cancel();
		VIVOSip.MyCallback.setCallBack(null);
		// Runs on every exit, so a call that never connected is still logged with a duration of 0.
		addCallLog(); //将号码加入通话记录
		DialActivity.getInstance().submitQuery(); //重新查询呼叫记录
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case BTN_END_CALL:
			didBtnEnd();
			break;
		case BTN_MICROPHONE:
			didBtnMute();
			break;
		case BTN_SPEAKER:
			didBtnSpeaker();
			break;
		}
	}
	
	
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// pageIndex and the layout's page index follow the page the user or the timer selects.
			pageIndex = index;
			mSlideImageLayout.setPageIndex(index);
			// With index 1 of three dots, dot 1 gets dot_selected and dots 0 and 2 get dot_none.
			for (int i = 0; i < mImageCircleViews.length; i++) {
				mImageCircleViews[index].setBackgroundResource(R.drawable.dot_selected);
				if (index != i) {
					mImageCircleViews[i].setBackgroundResource(R.drawable.dot_none);
				}
			}
		}
	}

	/**
	 * Serves the page views built in initAdvertViews, one per advert bitmap.
	 */
	private class SlideImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImagePageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Any addView exception is swallowed and the view is still returned; isViewFromObject
			// matches pages by identity.
			try {
				((ViewPager) container).addView(mImagePageViews.get(position));
			} catch (Exception e) {
			}
			return mImagePageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removes a view only when position lies inside the current list.
			if (mImagePageViews.size() != 0 && position < mImagePageViews.size()) {
				((ViewPager) container).removeView(mImagePageViews.get(position));
			}
		}
	}

	/**将拨出的电话号码添加到通话记录*/
	private void addCallLog(){
	      ContentValues values = new ContentValues();
	      values.put(CallLog.Calls.NUMBER,mCallNum);
	      values.put(CallLog.Calls.DATE,System.currentTimeMillis());
	      values.put(CallLog.Calls.TYPE,CallLog.Calls.OUTGOING_TYPE);
	      // Duration in seconds: 1 hour, 2 minutes and 5 seconds give 3600 + 120 + 5 = 3725.
	      values.put(CallLog.Calls.DURATION, mHour*60*60 + mMinute*60 + mCount);//通话时长
	      values.put(CallLog.Calls.NEW,1);
	      values.put(CallLog.Calls.CACHED_NUMBER_TYPE,0);
	      values.put(CallLog.Calls.CACHED_NUMBER_LABEL,"");
	      values.put(CallLog.Calls.CACHED_NAME,mCallName);
	      this.getContentResolver().insert(CallLog.Calls.CONTENT_URI,values);
	}
	
	@Override
	public void onCallStateCallBack(int code) {
		// Only code 4 changes anything, and nothing here clears the flag, so counting runs until
		// the activity is destroyed.
		if(code == 4){ // 开始计时
			mIsCallIng = true;
		}
	}

	/**广告轮循定时器*/
	private void startTimer(){
		if(mTimer == null){
			mTimer = new Timer();
		}
		// A TimerTask can be scheduled only once, and scheduling it again throws. startTimer
		// therefore runs once, from initView.
		if(mTimerTask == null){
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread, so every view change goes through mHandler.
					if(mIsCallIng){
						mCount ++;
						// Carries seconds into minutes and minutes into hours: a tick at 0:59:59
						// gives 1:0:0.
						if(mCount > 59){
							mCount = 0;
							mMinute ++;
							if(mMinute > 59){
								mMinute = 0;
								mHour ++;
							}
						}
					}
					if(mAdvertPlayDelay == 5){
						mAdvertPlayDelay = 0;
						mHandler.sendEmptyMessage(SET_ADVERT_CURRENT_ITEM);
					}else{
						mAdvertPlayDelay ++;
					}
					mHandler.sendEmptyMessage(SET_CALLTIME);
				}
			};
		}
		// The first tick comes after 1 s, then one comes every 1 s.
		mTimer.schedule(mTimerTask, 1000, 1000);
	}
}
