/*
 * Runs the waiting screen for an outbound call that the server places back to the user, shown
 * either as the activity's content or as a full-screen overlay window when the "autoanswer"
 * preference is set. onCreate reads the number and name, posts the call request through callBack,
 * plays a ring tone on a worker thread, and loads advert images from the local database on another
 * thread. When the request succeeds, postExecute starts a one-second timer whose task runs off the
 * main thread and only posts message codes to mHandler, which updates the UI, rotates adverts and
 * closes the screen. MobilePhoneStateListener and the timer communicate through the shared Common
 * flags iIsCalling, iEndCallUIFlag and iShowAutoAnswer, which onCreate and onDestroy reset.
 * onDestroy writes a call-log entry only if the timer was started.
 */
package com.valrotec;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.autoanswer.AutoAnswerIntentService;
import com.valrotec.db.AdvertBaseHelper;
import com.valrotec.http.FormRequestTask;
import com.valrotec.http.RequestTaskInterface;
import com.valrotec.service.CallLogChangeContentObserver;
import com.valrotec.service.MediaPlayService;
import com.valrotec.utils.LogUtil;
import com.valrotec.utils.MD5;
import com.valrotec.utils.PreferencesWrapper;
import com.valrotec.utils.SlideImageLayout;
import com.valrotec.utils.MobileUtil;
import com.garnofen.R;

import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @类名 : CallWaitActivity
 * @说明 : 外呼等待页面
 */
public class CallWaitActivity extends Activity implements RequestTaskInterface {

	/**
	 * Message code whose handler stops and releases mediaPlayer; it is sent by endCall, by
	 * onDestroy and when the phone starts ringing.
	 */
	private static final int END_MEDIA = 10; // 结束播放

	private TextView mtvCallStatus; // 呼叫状态
	private TextView mtvUserName; // 联系人名称
	private TextView mtvUserNumber; // 联系人号码
	private TextView mtvCallTime; // 通话时间
	private RelativeLayout mlayCallAdvert; // 广告位布局
	private Button mbtnHFP; // 扩音
	private Button mbtnSilence; // 静音
	private Button mbtnEndCall; // 结束通话
	private boolean misSilence = true; // 判断是否静音
	private boolean misHFP = true; // 判断是否扩音
	private boolean mIsRing = false; // 判断是否查询来电
	private int mHour = 0; // 小时
	private int mMinute = 0; // 分钟
	private int mSecond = 0; // 秒
	/**
	 * Seconds part of the elapsed call time, kept in 0–59; the timer carries overflow into mMinute
	 * and then mHour, and insertCallLog sums all three into the duration.
	 */
	private int mCount = 0; // 计时数
	private long mStartTime; // 开始时间

	/**
	 * Created up front; stopTimer and onDestroy cancel it and set it to null, so startTimer builds
	 * a new Timer, because a cancelled Timer cannot schedule again.
	 */
	private Timer mTimer = new Timer();
	private TimerTask mTimerTask; // 定时器
	private Handler mHandler; // 数据处理

	private TelephonyManager telManager; // 手机通话监听
	private MobilePhoneStateListener mobilePhoneStateListener = new MobilePhoneStateListener(); // 手机状态监听
	private AudioManager mAudioManager; // 音海设置管理

	private String mCalledNum = null; // 被叫号码
	private String mCalledName = null; // 被叫姓名
	private String mCallFail; // 呼叫失败提示
	private PreferencesWrapper mPreferencesWrapper;
	private String TAG = CallWaitActivity.class.getSimpleName();
	private View mView;

	/**
	 * Counts timer ticks while Common.iIsCalling is true; once it reaches 5 it stops growing, and
	 * message 6 is then sent on every later tick.
	 */
	private int mWaitCallCount; // 记录呼叫等待中轮询次数

	// 手机静音
	private boolean mMicMute;
	// 手机扩音
	private boolean mSpeak;
	// 广告位
	private ViewGroup mImageCircleView = null;
	private ImageView[] mImageCircleViews = null;
	private ViewPager mViewPager;
	private ArrayList<View> mImagePageViews = null;
	private ArrayList<Bitmap> mAdvertBitmaps = new ArrayList<Bitmap>();

	private MediaPlayer mediaPlayer;
	/**
	 * Counts ticks from 0 to 3; on the tick where it equals 3 it resets and message 8 advances the
	 * advert, so pages change every fourth second.
	 */
	private int mAdvertPlayDelay = 0; // 广告播放延时
	private Bitmap mBitmap;
	private SlideImageLayout mSlideImageLayout;
	private int pageIndex = 0;

	/**
	 * 进入呼叫等待页面
	 * 
	 * @param context
	 * @param calledNum
	 * @param calledName
	 */
	public static void actionStart(Context context, String calledNum, String calledName) {
		// onCreate reads these two extra keys back through getExtras(), so both names must match
		// there.
		Intent _Intent = new Intent(context, CallWaitActivity.class);
		_Intent.putExtra("callnum", calledNum);
		_Intent.putExtra("callname", calledName);
		context.startActivity(_Intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 是否开启悬浮窗口
		mPreferencesWrapper = new PreferencesWrapper(this);
		// With the preference off, the layout becomes the activity content; with it on, the layout
		// is inflated into mView and added through the WindowManager, so views are looked up in
		// mView. The overlay is not part of the activity window, so every path that finishes with
		// the preference on also calls clearTopWindow.
		if(!mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")) {
			setContentView(R.layout.callwait);
		} else {
			LayoutInflater inflater = LayoutInflater.from(this);
			mView = inflater.inflate(R.layout.callwait, null);
			showTopWindow(mView);
		}

		mCalledNum = getIntent().getExtras().getString("callnum");
		mCalledName = getIntent().getExtras().getString("callname");

		// Microphone mute and speakerphone are reset to off so that the buttons and the
		// mMicMute/mSpeak flags start from a known state.
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setMicrophoneMute(false);
		mAudioManager.setSpeakerphoneOn(false);
		// Must run after mCalledNum is read, since it shows the number, and before initListener,
		// which uses the buttons it finds.
		initView();
		initListener();
		// 设置手机状态监听
		telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Unregistered in onDestroy with LISTEN_NONE; the listener's callbacks post to mHandler.
		telManager.listen(mobilePhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		// 数据处理器
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
					case 2: // 通话计时
						// Fields are not zero-padded: 0 hours, 1 minute and 5 seconds show as
						// "0:1:5".
						mtvCallTime.setText(new StringBuilder().append(mHour).append(":").append(mMinute)
							.append(":").append(mCount).toString());
						break;
					// Sent by the timer after the listener sees the phone go idle during the
					// callback.
					case 4: // 通话结束处理
						if(mIsRing) {
							// 取消语音播放
							Intent _Intent = new Intent(CallWaitActivity.this, MediaPlayService.class);
							stopService(_Intent);
							mIsRing = false;
						}

						if(mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")) {
							clearTopWindow(mView);
						}
						finish();// 关闭当前Activity
						break;
					case 5: // 停止来电铃声
						if(mIsRing) {
							// 取消语音播放
							Intent _Intent = new Intent(CallWaitActivity.this, MediaPlayService.class);
							stopService(_Intent);
							mIsRing = false;
						}
						break;
					// The overlay is removed only if the phone is actually ringing at that tick,
					// so the incoming-call screen can be seen.
					case 6: // 来电响铃时移除悬浮窗口
						if(telManager != null) {
							if(telManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
								if(mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")) {
									clearTopWindow(mView);
								}
							}
						}
						break;
					case 7: // 初始化广告页面
						initAdvertViews();
						break;
					case 8: // 更换广告
						// Wraps round: with 3 pages, page 2 goes to 0, and any other page moves
						// forward by one.
						if(mViewPager != null && mImagePageViews != null && mImageCircleViews.length != 0) {
							if(mViewPager.getCurrentItem() == (mImagePageViews.size() - 1)) {
								mViewPager.setCurrentItem(0);
							} else {
								mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
							}

						}
						break;
					case END_MEDIA:
						// Wrapped in a try/catch because the completion or error listener may
						// already have released the player.
						try {
							if(mediaPlayer != null) {
								mediaPlayer.stop();
								mediaPlayer.release();
							}
						} catch(Exception e) {
						}
						break;
				}
			}
		};
		// 发送外呼请求
		if(Common.isConnNetWork(CallWaitActivity.this) == 3) {
			// An empty number closes the screen without sending a request.
			if(mCalledNum.length() > 0) {
				// Clears flags left from an earlier call so that the timer does not start
				// end-of-call handling too early.
				Common.iIsCalling = false;
				Common.iEndCallUIFlag = false;
				callBack();
				threadMediaPlay.start();
			} else {
				try {
					clearTopWindow(mView);
					finish();// 关闭当前Activity
				} catch(Exception e) {
				}
			}

		} else {
			Toast.makeText(this, R.string.no_network, 3000).show();
		}
		// 获取广告
		new Thread(new Runnable() {

			@Override
			public void run() {
				getAdvert();
			}
		}).start();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Both branches bind the same ids and differ only in the root they search: the overlay
		// view or the activity.
		if(mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")) {
			mtvCallStatus = (TextView)mView.findViewById(R.id.cw_status_tip);
			mViewPager = (ViewPager)mView.findViewById(R.id.vp_call_ad);
			mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
			mtvUserName = (TextView)mView.findViewById(R.id.cw_tv_name);
			// The shown name comes from Common.iCallName, not from the "callname" extra.
			mtvUserName.setText(Common.iCallName);
			mtvUserNumber = (TextView)mView.findViewById(R.id.cw_tv_number);
			mtvUserNumber.setText(mCalledNum);

			mtvCallTime = (TextView)mView.findViewById(R.id.cw_callTimer);
			mtvCallTime.setText("");
			mbtnHFP = (Button)mView.findViewById(R.id.cw_btn_voice);
			mbtnSilence = (Button)mView.findViewById(R.id.cw_btn_mt);
			mbtnEndCall = (Button)mView.findViewById(R.id.cw_btn_end);
			mImageCircleView = (ViewGroup)mView.findViewById(R.id.layout_circle_images);
		} else {
			mtvCallStatus = (TextView)findViewById(R.id.cw_status_tip);
			mViewPager = (ViewPager)findViewById(R.id.vp_call_ad);
			mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
			mtvUserName = (TextView)findViewById(R.id.cw_tv_name);
			mtvUserName.setText(Common.iCallName);
			mtvUserNumber = (TextView)findViewById(R.id.cw_tv_number);
			mtvUserNumber.setText(mCalledNum);

			mtvCallTime = (TextView)findViewById(R.id.cw_callTimer);
			mtvCallTime.setText("");
			mbtnHFP = (Button)findViewById(R.id.cw_btn_voice);
			mbtnSilence = (Button)findViewById(R.id.cw_btn_mt);
			mbtnEndCall = (Button)findViewById(R.id.cw_btn_end);
			mImageCircleView = (ViewGroup)findViewById(R.id.layout_circle_images);
		}
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		mbtnHFP.setOnClickListener(new OnCallStatusClickListener());
		mbtnSilence.setOnClickListener(new OnCallStatusClickListener());
		mbtnEndCall.setOnClickListener(new OnCallStatusClickListener());
	}

	/**
	 * 获取广告
	 */
	private void getAdvert() {
		// Reads rows of type 1, decodes each non-null "bitmap" blob and skips null ones. Message 7
		// is sent only when rows exist, so rows whose blobs are all null still lead to an empty
		// advert list.
		AdvertBaseHelper _AdvertBaseHelper = new AdvertBaseHelper(this, "advert_db", null, 8);
		Cursor _Cursor = _AdvertBaseHelper.queryByType(1);
		if(_Cursor.getCount() > 0) {
			_Cursor.moveToFirst();
			do {
				byte[] _bitmapByte = _Cursor.getBlob(_Cursor.getColumnIndex("bitmap"));
				if(_bitmapByte != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(_bitmapByte, 0, _bitmapByte.length);
					mAdvertBitmaps.add(bitmap);
				}
			} while(_Cursor.moveToNext());

			mHandler.sendEmptyMessage(7);
		}
		_Cursor.close();
		_AdvertBaseHelper.close();
	}

	/**
	 * 关闭定时器
	 */
	private void stopTimer() {
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if(mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * 开启定时器
	 */
	private void startTimer() {
		// Reuses the current timer and task or creates new ones. The task first runs after 1 s and
		// then every 1 s, always on the Timer thread, so it only touches counters and posts
		// messages.
		if(mTimer == null) {
			mTimer = new Timer();
		}
		if(mTimerTask == null) {
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					// 判断是否启动计时器
					if(telManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
						mCount++;
						if(mCount > 59) {
							mCount = 0;
							mMinute++;
							if(mMinute > 59) {
								mMinute = 0;
								mHour++;
							}
						}
					}

					// iIsCalling is set by the listener when the callback starts ringing.
					if(Common.iIsCalling) {
						if(mWaitCallCount == 5) {
							mHandler.sendEmptyMessage(6);
						} else {
							mWaitCallCount++;
						}
					}

					if(Common.iEndCallUIFlag) {
						Common.iEndCallUIFlag = false;
						mHandler.sendEmptyMessage(4);
					}
					// Once ringing begins, message 5 stops the voice service if mIsRing is set.
					if(mIsRing && Common.iIsCalling) {
						mHandler.sendEmptyMessage(5);
					}

					if(mAdvertPlayDelay == 3) { // 每4s更换一次
						mAdvertPlayDelay = 0;
						mHandler.sendEmptyMessage(8);
					} else {
						mAdvertPlayDelay++;
					}

					// Message 2 refreshes the time display on every tick, including ticks before
					// the call is answered.
					mHandler.sendEmptyMessage(2);
				}
			};
		}
		if(mTimer != null && mTimerTask != null) {
			mTimer.schedule(mTimerTask, 1000, 1000);
		}

	}

	/**
	 * 初始化广告展示间
	 */
	private void initAdvertViews() {
		// Builds one page view and one 10×10 dot per bitmap. The adapter is reassigned on each
		// loop pass, so after the loop it covers every page.
		mImagePageViews = new ArrayList<View>();
		mSlideImageLayout = new SlideImageLayout(CallWaitActivity.this);
		mViewPager.setCurrentItem(mAdvertBitmaps.size());
		mSlideImageLayout.setCircleImageLayout(mAdvertBitmaps.size());
		mImageCircleViews = new ImageView[mAdvertBitmaps.size()];

		mImageCircleView.removeAllViews();

		for(int i = 0; i < mAdvertBitmaps.size(); i++) {
			mImagePageViews.add(mSlideImageLayout.getSlideImageLayout(mAdvertBitmaps.get(i)));
			mImageCircleViews[i] = mSlideImageLayout.getCircleImageLayout(i);
			mImageCircleView.addView(mSlideImageLayout.getLinearLayout(mImageCircleViews[i], 10, 10));
			mViewPager.setAdapter(new SlideImageAdapter());
		}

	}

	/**
	 * 发送外呼请求
	 */
	private void callBack() {

		// When the user's own number is not cached, it is loaded from the database. If it is still
		// empty, the binding prompt is shown, no request is sent, and the screen stays open.
		if(Common.iMyPhoneNumber.length() == 0) { // 从数据库读取用户手机号码
			Common.getUserInfo(this);
		}

		if(Common.iMyPhoneNumber.length() == 0) {
			Toast.makeText(this, R.string.app_tip_bangding, 3000).show();
		} else {

			// After normalising, a 7- or 8-digit local number gets the stored area code. Example:
			// zone "010" with "12345678" becomes "01012345678", and the shown number is updated.
			mCalledNum = MobileUtil.analysePhoneNumber(mCalledNum);
			if((mCalledNum.length() == 7 || mCalledNum.length() == 8) && Common.iZone.length() != 0) {
				// 手动拨号时需要在被叫号码前面补区号
				mCalledNum = Common.iZone + mCalledNum;
				mtvUserNumber.setText(mCalledNum);
			}

			String _CalledNum = "";
			// Adding the int 9 to the string prepends the digit "9": "13800000000" becomes
			// "913800000000". Only the request and hash use this value; mCalledNum stays
			// unprefixed for the call log.
			if(Common.iShowOrHidePhone == 0) {
				_CalledNum = 9 + mCalledNum;
			} else {
				_CalledNum = mCalledNum;
			}
			String _CallUrl = Common.callPath();
			Log.i(TAG, "callNumbler = " + _CalledNum);
			Log.i(TAG, "myphone = " + Common.iMyPhoneNumber);
			Log.i(TAG, "id = " + Common.iAgentId);

			Map<String, String> _Param = new HashMap<String, String>();
			_Param.put("mobile", Common.iMyPhoneNumber);
			_Param.put("called", _CalledNum);
			_Param.put("account", Common.iAccount);
			_Param.put("softid", Common.iAgentId);
			_Param.put("platform", "android");
			_Param.put("multiAgent", Common.iMultiAgent);
			try {
				// The hash covers own number, agent id, the sent called value and a fixed suffix,
				// in that order. If MD5 is unavailable, the request goes out without the "md5"
				// field.
				String secret = MD5.getMD5(Common.iMyPhoneNumber + Common.iAgentId + _CalledNum + "ysw");
				_Param.put("md5", secret);
				Log.i(TAG,
					"md5"
						+ MD5.getMD5(Common.iMyPhoneNumber + Common.iAgentId + _CalledNum + "ysw"));
			} catch(NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			// Request type 0; the response arrives in postExecute.
			FormRequestTask _RequestTask = new FormRequestTask(this, _CallUrl, _Param, "POST", this, 0, "call");
			_RequestTask.execute(_CallUrl);
			Log.i(TAG, "call send" + _CallUrl);
			Log.i(TAG, "call send" + _Param);
		}

	}

	/**
	 * 悬窗
	 * 
	 * @param view
	 */
	public void showTopWindow(View view) {
		// Full-screen overlay with no flags, so it takes focus and all touches, unlike
		// showTopStripWindow.
		WindowManager windowManager = (WindowManager)getApplicationContext().getSystemService(
			Context.WINDOW_SERVICE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

		layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;

		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.x = 0;
		layoutParams.y = 0;

		windowManager.addView(view, layoutParams);
	}

	/**
	 * Top strip overlay: not focusable and not touch-modal, so touches outside it reach the
	 * windows below; it is as tall as its content and pinned top-left.
	 */
	public void showTopStripWindow(View view) {
		WindowManager windowManager = (WindowManager)getApplicationContext().getSystemService(
			Context.WINDOW_SERVICE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
			| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.x = 0;
		layoutParams.y = 0;

		windowManager.addView(view, layoutParams);
	}

	public void clearTopWindow(View view) {
		// Checking isShown avoids removeView on a view the WindowManager is not holding, which
		// would throw.
		if(view != null && view.isShown()) {
			WindowManager windowManager = (WindowManager)getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
			windowManager.removeView(view);
		}
	}

	/**
	 * 结束通话
	 */
	private void endCall() {
		// Stops the ring tone first. It then gets ITelephony through reflection and hangs up only
		// when off-hook. Any Throwable, such as a missing endCall method, falls back to
		// PhoneUtilsFunction.endCall.
		try {
			mHandler.sendEmptyMessage(10);
			TelephonyManager telMag = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			Class<TelephonyManager> c = TelephonyManager.class;
			Method mthEndCall = c.getDeclaredMethod("getITelephony", (Class[])null);
			mthEndCall.setAccessible(true);
			com.android.internal.telephony.ITelephony iTel = (com.android.internal.telephony.ITelephony)mthEndCall
				.invoke(telMag, (Object[])null);
			if(telMag.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
				iTel.endCall();// 通过反射获取的ITelephony挂断电话
			}
		} catch(Throwable e) { // 新系统的 ITelephony 没有 endCall (NoSuchMethodError)
			PhoneUtilsFunction.endCall(this);
		}
		// Cleared so the later idle state does not raise iEndCallUIFlag for a call this screen
		// already ended. finish then leads to onDestroy, which writes the call log.
		Common.iIsCalling = false;

		if(mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")) {
			clearTopWindow(mView);
		}

		finish();// 关闭当前Activity
	}

	/**
	 * 接听电话
	 */
	private void startCall() {
		// Answers a ringing call through the same reflected ITelephony; failures are only printed.
		TelephonyManager telMag = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		Class<TelephonyManager> c = TelephonyManager.class;
		Method mthStartCall;
		try {
			mthStartCall = c.getDeclaredMethod("getITelephony", (Class[])null);
			mthStartCall.setAccessible(true);
			com.android.internal.telephony.ITelephony iTel = (com.android.internal.telephony.ITelephony)mthStartCall
				.invoke(telMag, (Object[])null);
			iTel.answerRingingCall();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入通话记录笔
	 */
	private void insertCallLog() {
		ContentValues _ContentValues = new ContentValues();
		_ContentValues.put(CallLog.Calls.NUMBER, mCalledNum);
		_ContentValues.put(CallLog.Calls.CACHED_NAME, mCalledName);
		// The date is the time of insertion, that is, when the screen closes, not when the call
		// began.
		_ContentValues.put(CallLog.Calls.DATE, System.currentTimeMillis());
		_ContentValues.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		// Duration in seconds: 1 hour, 2 minutes and 5 seconds give 3600 + 120 + 5 = 3725.
		_ContentValues
			.put(CallLog.Calls.DURATION, mHour * 60 * 60 + mMinute * 60 + mCount);
		_ContentValues.put(CallLog.Calls.NEW, 1);
		_ContentValues.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
		_ContentValues.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
		getContentResolver().insert(CallLog.Calls.CONTENT_URI, _ContentValues);
	}

	/**
	 * 请求回调
	 */
	@Override
	public void postExecute(String result, int requType) {
		// A null or empty result shows a toast and leaves the screen open with no timer.
		if(result == null || result.equals("")) {
			Toast.makeText(this, R.string.call_msg_6, 3000).show();
		} else {
			Log.i(TAG, "return result = " + result);
			// Results are split on "|". "1|…" with at least two fields counts as success. Any
			// other first field with two or more fields shows the second field as the message.
			// Fewer than two fields, for example "1" alone, falls through to the generic failure
			// toast.
			String _ResponseResult[] = Common.split(result, "|");
			if(_ResponseResult.length >= 2 && _ResponseResult[0].equals("1")) {
				mtvCallStatus.setText(R.string.cw_call_success);
				Common.iShowAutoAnswer = true;
				// This is the only place the timer starts, so onDestroy logs the call only after
				// an accepted request.
				startTimer();
			} else {
				if(_ResponseResult.length >= 2 && !_ResponseResult[0].equals("1")) {
					Toast.makeText(this, _ResponseResult[1], 3000).show();
					if(mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")) {
						clearTopWindow(mView);
					}
					finish();
					return;
				}
				Toast.makeText(this, R.string.cw_call_fail, 3000).show();
				if(mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")) {
					clearTopWindow(mView);
				}
				finish();
			}
		}
	}

	private void registerContentObservers() {
		LogUtil.i("registerContentObservers");
		// The observer receives mHandler so it can post messages to this screen, and it also
		// watches descendant URIs of the call log.
		Uri _Uri = CallLog.Calls.CONTENT_URI;
		getContentResolver().registerContentObserver(_Uri, true,
			new CallLogChangeContentObserver(this, mHandler, true));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.w("onDestroy");
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if(mTimerTask != null) { // 呼叫已受理：通话结束时写入通话记录，时长为计时器所计
			mTimerTask.cancel();
			mTimerTask = null;
			insertCallLog();
		}
		// Posted rather than run directly; the handler then stops and releases mediaPlayer if it
		// still exists.
		mHandler.sendEmptyMessage(END_MEDIA);
		telManager.listen(mobilePhoneStateListener, PhoneStateListener.LISTEN_NONE);

		// Resets shared flags so the next waiting screen does not inherit this call's state.
		Common.iShowAutoAnswer = false;
		Common.iIsCalling = false;
		mAudioManager.setSpeakerphoneOn(false);

		if(mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")) {
			clearTopWindow(mView);
		}

	}

	/**
	 * 点击事件
	 * 
	 */
	private class OnCallStatusClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int _ID = v.getId();
			switch(_ID) {
				case R.id.cw_btn_voice:
					// Toggles the speaker and then reads the real state back to pick the icon.
					// mSpeak remembers the choice so the off-hook callback can apply it again.
					mAudioManager.setSpeakerphoneOn(!mAudioManager.isSpeakerphoneOn());
					if(mAudioManager.isSpeakerphoneOn()) {
						mbtnHFP.setBackgroundResource(R.drawable.ic_mic_select);
						mSpeak = true;
					} else {
						mbtnHFP.setBackgroundResource(R.drawable.ic_mic_normol);
						mSpeak = false;
					}
					break;
				case R.id.cw_btn_mt:

					// The icon and mMicMute are chosen from the state before toggling, so both
					// describe the state after the next line flips it.
					if(!mAudioManager.isMicrophoneMute()) {
						mbtnSilence.setBackgroundResource(R.drawable.ic_mute_select);
						mMicMute = true;
					} else {
						mbtnSilence.setBackgroundResource(R.drawable.ic_mute_normol);
						mMicMute = false;
					}

					mAudioManager.setMicrophoneMute(!mAudioManager.isMicrophoneMute() ? true : false);
					break;
				case R.id.cw_btn_end:
					LogUtil.i("btn_end");
					endCall();
					break;
			}
		}

	}

	/**
	 * 广告适配器
	 */
	private class SlideImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImagePageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the page view itself as its key.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Any exception from addView, such as one for a view that already has a parent, is
			// ignored, and the same view is still returned.
			try {
				((ViewPager)container).addView(mImagePageViews.get(position));
			} catch(Exception e) {

			}

			return mImagePageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Skips positions past the current list, which can happen after initAdvertViews
			// rebuilds the pages.
			if(mImagePageViews.size() == 0 || position >= mImagePageViews.size()) {
				return;
			}
			((ViewPager)container).removeView(mImagePageViews.get(position));
		}

	}

	/**
	 * 广告监听器
	 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {

			// Marks the selected page's dot and resets all the others.
			pageIndex = index;
			mSlideImageLayout.setPageIndex(index);
			for(int i = 0; i < mImageCircleViews.length; i++) {
				mImageCircleViews[index].setBackgroundResource(R.drawable.dot_selected);
				if(index != i) {
					mImageCircleViews[i].setBackgroundResource(R.drawable.dot_none);
				}
			}
		}

	}

	Thread threadMediaPlay = new Thread(new Runnable() {

		@Override
		public void run() {
			// Created and started on this worker thread. The player is released when playback
			// completes or on error; END_MEDIA may also stop it earlier.
			mediaPlayer = MediaPlayer.create(CallWaitActivity.this, R.raw.ring);

			mediaPlayer.start();

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.release();
				}
			});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mediaPlayer.release();
					return false;
				}
			});

		}
	});

	/**
	 * 手机状态监听
	 * 
	 */
	private class MobilePhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch(state) {
				case TelephonyManager.CALL_STATE_IDLE: // 挂机状态
					// Acts only if ringing set iIsCalling, so an idle report before the callback
					// arrives changes nothing. The flag is picked up only while the timer runs.
					if(Common.iIsCalling) {
						Common.iEndCallUIFlag = true;
						Common.iIsCalling = false;

					}
					break;
				case TelephonyManager.CALL_STATE_RINGING: // 电话呼入，电话响
					// The wait tone stops as soon as the callback rings. iShowAutoAnswer is set
					// only by a successful postExecute and cleared here, so the auto-answer
					// service starts at most once per accepted request.
					mHandler.sendEmptyMessage(END_MEDIA);
					Common.iIsCalling = true;
					if(Common.iShowAutoAnswer) {
						if(mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")) {
							// 自动应答
							Log.i(TAG, "CALL_STATE_RINGING");
							Common.iShowAutoAnswer = false;
							startService(new Intent(CallWaitActivity.this, AutoAnswerIntentService.class));
						}
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.i(TAG, "CALL_STATE_OFFHOOK");
					// Applies again the mute and speaker choices made while waiting, now that the
					// callback is connected.
					Common.iShowAutoAnswer = false;
					if(mMicMute) {
						mAudioManager.setMicrophoneMute(true);
					} else {
						mAudioManager.setMicrophoneMute(false);
					}
					if(mSpeak) {
						mAudioManager.setSpeakerphoneOn(true);
					} else {
						mAudioManager.setSpeakerphoneOn(false);
					}

					break;

			}
		}

	}

}
