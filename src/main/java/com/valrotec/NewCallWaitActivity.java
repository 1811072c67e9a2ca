/*
 * Places a server-requested callback call and shows a web-page "waiting" screen while it connects,
 * either as the activity's own content or, when the "autoanswer" preference is set, as a
 * phone-priority overlay window. onCreate sends the call request through callBack, and postExecute
 * starts a one-second timer once the server accepts it. A PhoneStateListener and the timer share
 * the static Common flags (iIsCalling, iEndCallUIFlag, iShowAutoAnswer) and pass work to mHandler,
 * which runs the UI, audio and hang-up steps on the main thread. onDestroy stops everything and
 * writes an outgoing call-log entry from the timed duration.
 */
package com.valrotec;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog.Calls;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.valrotec.autoanswer.AutoAnswerIntentService;
import com.valrotec.http.FormRequestTask;
import com.valrotec.http.RequestTaskInterface;
import com.valrotec.service.CallLogChangeContentObserver;
import com.valrotec.service.MediaPlayService;
import com.valrotec.utils.LogUtil;
import com.valrotec.utils.MD5;
import com.valrotec.utils.PreferencesWrapper;
import com.valrotec.utils.MobileUtil;
import com.garnofen.R;

import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements RequestTaskInterface so that FormRequestTask hands the server's reply to postExecute.
 */
public class NewCallWaitActivity extends Activity implements
		RequestTaskInterface {

	private WebView mWebView;
	private String mCalledNum = null;
	private String mCalledName = null;
	private String TAG = "NewCallWaitActivity";
	private boolean misSilence = true;
	private boolean misHFP = true;
	private boolean mIsRing = false;
	private TimerTask mTimerTask;
	private int mHour = 0;
	private int mMinute = 0;
	private int mSecond = 0;
	private int mCount = 0; // Timer开始计时的变量

	private AudioManager mAudioManager;// 音频管理对象
	private TelephonyManager telManager;

	private boolean mMicMute;// 麦克风是否静音
	private boolean mSpeak;

	/**
	 * Grows by one per timer tick while Common.iIsCalling holds, up to 5; after that every tick
	 * sends message 6.
	 */
	private int mWaitCallCount; // 执行电话连接尝试次数

	private PreferencesWrapper mPreferencesWrapper;

	/**
	 * Created eagerly. stopTimer nulls it and startTimer builds a new one, because a cancelled
	 * Timer cannot schedule tasks again.
	 */
	private Timer mTimer = new Timer();

	private Bitmap mBitmap;

	private View mView;

	/** 通话记录开始时间 */
	private long mStartTime;

	private String mCallFail;

	/**
	 * Starts the activity with the two extras that onCreate reads back under the same keys.
	 */
	public static void actionStart(Context context, String callnum, String callname) {
		Intent intent = new Intent(context, NewCallWaitActivity.class);
		intent.putExtra("callnum", callnum);
		intent.putExtra("callname", callname);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferencesWrapper = new PreferencesWrapper(this);
		// With auto-answer on, the page goes into an overlay window so that it can sit above the
		// incoming-call screen; mView then holds the overlay and every exit path must remove it.
		if (!mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")) {
			setContentView(R.layout.layout_webview);
		} else {
			mView = LayoutInflater.from(this).inflate(
					R.layout.layout_webview, null);
			showTopWindow(mView);
		}

		mCalledNum = this.getIntent().getExtras().getString("callnum");
		mCalledName = this.getIntent().getExtras().getString("callname");
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		initView();
		initListener();
		telManager = (TelephonyManager) (getSystemService(Context.TELEPHONY_SERVICE));
		telManager.listen(mobilePhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		// mHandler is assigned after initView has started the page load. The load's onPageFinished
		// callback reaches the main thread only after onCreate returns, so the handler exists by
		// then.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 4 comes from a timer tick after the phone state listener sees the call
				// go idle: it stops the ring service, removes the overlay and closes the screen.
				case 4:
					if (mIsRing) {
						Intent intent = new Intent(NewCallWaitActivity.this,
								MediaPlayService.class);
						stopService(intent);
						mIsRing = false;
					}
					if (mPreferencesWrapper
							.getPreferenceBooleanValue("autoanswer")) {
						clearTopWindow(mView);
					}

					finish();
					break;
				// Message 5 only stops the ring service and leaves the screen open.
				case 5:
					if (mIsRing) {
						Intent intent = new Intent(NewCallWaitActivity.this,
								MediaPlayService.class);
						stopService(intent);
						mIsRing = false;
					}
					break;
				// Sent by the timer once mWaitCallCount has reached 5, so the check repeats every
				// second until the call leaves the ringing state or the screen closes.
				case 6:
					// A phone still ringing means the auto-answer did
					// not take.
					if (telManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
						if (mPreferencesWrapper
								.getPreferenceBooleanValue("autoanswer")) {
							clearTopWindow(mView);
						}
						finish();
					}
					break;
				// mMicMute records the state the mic is about to take, so the OFFHOOK handler can
				// apply it again once the call connects.
				case CONTROL_MICRO:
					if (mAudioManager.isMicrophoneMute() == false) { // 关
						mMicMute = true;
					} else {
						mMicMute = false;
					}
					mAudioManager
							.setMicrophoneMute(!mAudioManager
									.isMicrophoneMute());
					break;
				// Toggles first, then reads the result back into mSpeak for the same reapply step
				// in OFFHOOK.
				case CONTROL_SPEAKER:
					mAudioManager
							.setSpeakerphoneOn(!mAudioManager.isSpeakerphoneOn());
					if (mAudioManager.isSpeakerphoneOn()) {
						mSpeak = true;
					} else {
						mSpeak = false;
					}
					break;
				// Passes the called number into the loaded page's setcallnumber script function.
				case LOAD_OK:
					mWebView.loadUrl("javascript:setcallnumber('" + mCalledNum
							+ "')");
					break;
				case DO_END_CALL:
					endCall();
					break;
				// Exceptions are swallowed because the player may already be released by its
				// completion or error listener, and stop on a released player throws.
				case END_MEDIA:
					try {
						if (mediaPlayer != null) {
							mediaPlayer.stop();
							mediaPlayer.release();
						}
					} catch (Exception e) {
					}
					break;
				default:
					break;
				}
			}
		};

		// The callback request and ringback tone start only when Common.isConnNetWork returns 3;
		// otherwise a toast is shown and the screen stays open.
		if (Common.isConnNetWork(this) == 3) {
			if (mCalledNum.length() > 0) {
				// Clears both shared flags left over from an earlier call before the new request
				// goes out.
				Common.iIsCalling = false;
				Common.iEndCallUIFlag = false;
				callBack();
				threadMediaPlay.start();
			} else {
				try {
					clearTopWindow(mView);
					finish();
				} catch (Exception e) {
				}
			}
		} else {
			Toast.makeText(this, R.string.no_network, 3000).show();
		}
	}

	/**
	 * Plays the ringback tone on a worker thread. The mediaPlayer field is shared with the
	 * END_MEDIA handler, which stops the tone when a call rings or ends.
	 */
	Thread threadMediaPlay = new Thread(new Runnable() {
		// Runs once when the thread starts. The player releases itself when playback completes or
		// fails, and END_MEDIA may stop it earlier.
		public void run() {
			mediaPlayer = MediaPlayer.create(NewCallWaitActivity.this,
					R.raw.ring);
			mediaPlayer.start(); // 开始播放
			// 判断播放是否完毕
			mediaPlayer
					.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mediaPlayer.release();
						}
					});
			mediaPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mediaPlayer.release();
					return false;
				}
			});
		}
	});

	private void initView() {
		if (!mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")) {
			mWebView = (WebView) findViewById(R.id.webview);
		} else {
			mWebView = (WebView) mView.findViewById(R.id.webview);
		}
		// JavaScript must be on for the page's script calls and for the JavaScriptInterface
		// bridge; no-cache makes each load read the asset again.
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDefaultTextEncodingName("GBK");
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.addJavascriptInterface(new JavaScriptInterface(),
				"JavaScriptInterface");
		// Returns true for every key and action, so the WebView consumes all key events; only a
		// Back key press does anything, and it closes the screen.
		mWebView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK: {
						// **返回键**//
						finish();
					}
					}
				}
				return true;
			}
		});
		// Each finished page load posts LOAD_OK, so a reload sends the number to the page again.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mHandler.sendEmptyMessage(LOAD_OK);
				super.onPageFinished(view, url);
			}
		});
		mWebView.loadUrl("file:///android_asset/callback-waiting.html");
	}

	private void initListener() {
	}

	/**
	 * Cancels and nulls both timer objects so that a later startTimer builds new ones.
	 */
	private void stopTimer() {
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
	 * Called after the server accepts the call. The task ticks once a second after a one-second
	 * delay and only posts messages, so the handler does the UI work.
	 */
	private void startTimer() {
		if (mTimer == null)
			mTimer = new Timer();
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {

					// Counts connected seconds only while the phone is off-hook. After 125 such
					// ticks, mCount rolls over at 60 into minutes, giving mMinute 2 and mCount 5.
					if (telManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
						mCount += 1;
						if (mCount > 59) {
							mCount = 0;
							mMinute += 1;
							if (mMinute > 59) {
								mMinute = 0;
								mHour += 1;
							}
						}
					}
					if (Common.iIsCalling) {
						if (mWaitCallCount == 5) {
							mHandler.sendEmptyMessage(6);
						} else {
							mWaitCallCount += 1;
						}
					}
					// The flag is reset before posting, so each idle transition closes the screen
					// once.
					if (Common.iEndCallUIFlag) {
						Common.iEndCallUIFlag = false;
						mHandler.sendEmptyMessage(4);
					}
					if (mIsRing) {
						if (Common.iIsCalling)
							mHandler.sendEmptyMessage(5);
					}
					mHandler.sendEmptyMessage(2);
				}
			};
		}
		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, 1000, 1000);
	}

	private class MobilePhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Runs on the main thread. It stores flags for the timer to act on, and it posts
			// handler messages for audio and tone changes.
			switch (state) {
			// Only an idle state reached after the call was marked as in progress arms the close
			// message.
			case TelephonyManager.CALL_STATE_IDLE: {
				if (Common.iIsCalling) {
					Common.iEndCallUIFlag = true;
					Common.iIsCalling = false;
				}
				break;
			}
			// Stops the ringback tone first. It then starts the auto-answer service once per
			// accepted request, because iShowAutoAnswer is cleared here and is set again only by
			// postExecute.
			case TelephonyManager.CALL_STATE_RINGING: {
				mHandler.sendEmptyMessage(END_MEDIA);
				if (Common.iShowAutoAnswer) {
					if (mPreferencesWrapper
							.getPreferenceBooleanValue("autoanswer")) {
						Log.i(TAG, "CALL_STATE_RINGING");
						Common.iShowAutoAnswer = false;
						Common.iIsCalling = true;
						Intent service = new Intent(NewCallWaitActivity.this,
								AutoAnswerIntentService.class);
						startService(service);
					}
				}
				break;
			}
			// Applies the mic and speaker choices made from the page before the call connected.
			case TelephonyManager.CALL_STATE_OFFHOOK: {
				Log.i(TAG, "CALL_STATE_OFFHOOK");
				Common.iShowAutoAnswer = false;
				if (mMicMute) {
					mAudioManager.setMicrophoneMute(true);
				} else {
					mAudioManager.setMicrophoneMute(false);
				}
				if (mSpeak) {
					mAudioManager.setSpeakerphoneOn(true);
				} else {
					mAudioManager.setSpeakerphoneOn(false);
				}
				break;
			}
			}
		}
	}

	/**
	 * Builds and posts the signed callback request. Without a bound phone number, even after
	 * reloading the user info, only a toast is shown.
	 */
	private void callBack() {
		if (Common.iMyPhoneNumber.length() == 0) {
			Common.getUserInfo(this);
		}
		if (Common.iMyPhoneNumber.length() == 0) {
			Toast.makeText(this, R.string.app_tip_bangding, 3000).show();
		} else {
			// 号码校正
			mCalledNum = MobileUtil.analysePhoneNumber(mCalledNum);
			// A 7- or 8-digit local number gets the stored area code in front, so "12345678" with
			// zone "0551" becomes "055112345678"; an empty zone leaves it as it is.
			if (mCalledNum.length() == 7 || mCalledNum.length() == 8) {
				if (Common.iZone.length() != 0) {
					mCalledNum = Common.iZone + mCalledNum;
				}
			}
			String calledNumber = mCalledNum;
			// When number hiding is selected (iShowOrHidePhone is 0), the digit 9 is put in front
			// of the sent number only; mCalledNum and the call log keep the unprefixed number.
			if (Common.iShowOrHidePhone == 0) {// 隐藏号码
				calledNumber = 9 + mCalledNum;
			}
			Map<String, String> request = new HashMap<String, String>();
			String callPath = Common.callPath();
			Log.i(TAG, "callNumbler = " + calledNumber);
			Log.i(TAG, "myphone = " + Common.iMyPhoneNumber);
			Log.i(TAG, "id = " + Common.iAgentId);
			request.put("mobile", Common.iMyPhoneNumber);
			request.put("called", calledNumber);
			request.put("account", Common.iAccount);
			request.put("softid", Common.iAgentId);
			request.put("platform", "android");
			request.put("multiAgent", Common.iMultiAgent);

			try {
				// The signature is the MD5 of mobile, agent id and called number followed by a
				// fixed suffix. If MD5 is unavailable the request goes out without the md5 field.
				request.put("md5",
						MD5.getMD5(Common.iMyPhoneNumber + Common.iAgentId
								+ calledNumber + "SIGN_SALT_PLACEHOLDER"));
				Log.i(TAG,
						"md5"
								+ MD5.getMD5(Common.iMyPhoneNumber + Common.iAgentId
										+ calledNumber + "SIGN_SALT_PLACEHOLDER"));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			// Runs asynchronously; its reply arrives in postExecute with request type 0.
			FormRequestTask requestTask = new FormRequestTask(this, callPath,
					request, "POST", this, 0, "call");
			requestTask.execute(callPath);
			Log.i(TAG, "call send" + callPath);
			Log.i(TAG, "call send" + request);
		}
	}

	/**
	 * Full-screen overlay at phone priority, added through the application's WindowManager so that
	 * it can outlive the activity's window.
	 */
	public void showTopWindow(View view) {
		WindowManager windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		params.x = 0;
		params.y = 0;
		windowManager.addView(view, params);
	}

	/**
	 * Variant overlay as a top strip that takes no focus and lets touches outside it pass through.
	 */
	public void showTopStripWindow(View view) {
		WindowManager windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		params.x = 0;
		params.y = 0;

		windowManager.addView(view, params);
	}

	/**
	 * Removes the view only while it is shown, since removing a view the WindowManager does not
	 * hold throws.
	 */
	public void clearTopWindow(View view) {
		if(view!=null){
			if (view.isShown()) {
				WindowManager windowManager = (WindowManager) getApplicationContext()
						.getSystemService(Context.WINDOW_SERVICE);
				windowManager.removeView(view);
			}
		}
		
	}

	/**
	 * Stops the tone, then ends an off-hook call through the hidden ITelephony interface obtained
	 * by reflection. Any failure there falls back to PhoneUtilsFunction.endCall.
	 */
	private void endCall() {
		try {
			mHandler.sendEmptyMessage(END_MEDIA);
			TelephonyManager telMag = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			Method mthEndCall = TelephonyManager.class.getDeclaredMethod(
					"getITelephony", (Class[]) null);
			mthEndCall.setAccessible(true);
			final ITelephony iTel = (ITelephony) mthEndCall.invoke(telMag,
					(Object[]) null); // 获取拨号接口

			if (telMag.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
				iTel.endCall(); // 执行接口中的endCall()方法，挂断电话
			}
		} catch (Throwable e) { // 新系统的 ITelephony 没有 endCall (NoSuchMethodError)
			PhoneUtilsFunction.endCall(this);
		}
		// Clears the shared flag and the overlay whether or not a call was actually ended.
		Common.iIsCalling = false;
		if (mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")) {
			clearTopWindow(mView);
		}
		finish();
	}

	/**
	 * Answers a ringing call through the same reflective ITelephony lookup, and only logs a
	 * failure.
	 */
	private void startCall() {
		TelephonyManager telMag = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		Class<TelephonyManager> telephonyClass = TelephonyManager.class;
		try {
			Method mthStartCall = telephonyClass.getDeclaredMethod(
					"getITelephony", (Class[]) null);
			mthStartCall.setAccessible(true);
			final ITelephony iTel = (ITelephony) mthStartCall.invoke(telMag,
					(Object[]) null);
			iTel.answerRingingCall();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one outgoing, new call-log entry stamped with the current time, whether or not the
	 * call connected.
	 */
	private void insertCallLog() {
		ContentValues values = new ContentValues();
		values.put(Calls.NUMBER, mCalledNum);
		values.put(Calls.CACHED_NAME, mCalledName);
		values.put(Calls.DATE, System.currentTimeMillis());
		values.put(Calls.TYPE, Calls.OUTGOING_TYPE);

		// Total seconds from the timer counters, so 0 hours, 2 minutes and 5 ticks give 125.
		values.put(Calls.DURATION, 60 * 60 * mHour + mMinute * 60 + mCount);
		values.put(Calls.NEW, 1);
		values.put(Calls.CACHED_NUMBER_TYPE, 0);
		values.put(Calls.CACHED_NUMBER_LABEL, "");

		getContentResolver().insert(Calls.CONTENT_URI, values);
	}
	
	/**
	 * The page calls these methods on a WebView thread, so each one only posts a message and the
	 * handler does the work on the main thread.
	 */
	public class JavaScriptInterface {
		@JavascriptInterface
		public void OpenPhoneSpeaker() {
			mHandler.sendEmptyMessage(CONTROL_SPEAKER);
		}

		@JavascriptInterface
		public void OpenMicrophoneMute() {
			mHandler.sendEmptyMessage(CONTROL_MICRO);
		}
		
		@JavascriptInterface
		public void hangup() {
			mHandler.sendEmptyMessage(DO_END_CALL);
		}
	}

	/**
	 * The message codes must differ from the literal codes 4, 5 and 6 that the handler also
	 * switches on.
	 */
	private Handler mHandler;
	private static final int LOAD_OK = 100;
	private static final int CONTROL_MICRO = 77;
	private static final int CONTROL_SPEAKER = 88;
	private static final int END_MEDIA = 10;
	private static final int DO_END_CALL = 99;
	private MobilePhoneStateListener mobilePhoneStateListener = new MobilePhoneStateListener();
	private MediaPlayer mediaPlayer;

	@Override
	public void postExecute(String result, int requType) {
		if (result == null || result.equals("")) {
			Toast.makeText(this, R.string.call_msg_6, 3000).show();
		} else {
			Log.i(TAG, "return result = " + result);
			String[] tmp = Common.split(result, "|");
			// A reply such as "1|ok" starts the timer and allows one auto-answer. "0|text" shows
			// "text" and closes the screen, and a reply with no "|" shows a generic failure and
			// closes.
			if ((tmp.length >= 2) && (tmp[0].equals("1"))) {
				Common.iShowAutoAnswer = true;
				startTimer();
			} else if ((tmp.length >= 2) && (!(tmp[0].equals("1")))) {
				Toast.makeText(this, tmp[1], 3000).show();
				if (mPreferencesWrapper
						.getPreferenceBooleanValue("autoanswer")) {
					clearTopWindow(mView);
				}
				finish();
			} else {
				Toast.makeText(this, R.string.cw_call_fail, 3000).show();
				if (mPreferencesWrapper
						.getPreferenceBooleanValue("autoanswer")) {
					clearTopWindow(mView);
				}
				finish();
			}
		}

	}

	/**
	 * Watches the call log and its child URIs, and gives the observer mHandler so that it can post
	 * messages.
	 */
	private void registerContentObservers() {
		LogUtil.i("registerContentObservers");
		final Uri callLogUri = Calls.CONTENT_URI;
		getContentResolver().registerContentObserver(callLogUri, true,
				new CallLogChangeContentObserver(this, mHandler, true));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.w("onDestroy");
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		mHandler.sendEmptyMessage(END_MEDIA);
		telManager.listen(mobilePhoneStateListener, PhoneStateListener.LISTEN_NONE);
		// The duration comes from the counters that the timer has just stopped updating.
		insertCallLog();
		Common.iShowAutoAnswer = false;
		Common.iIsCalling = false;
		mAudioManager.setSpeakerphoneOn(false);
		DialActivity.getInstance().submitQuery();
		// Removes the overlay here as well in case no earlier exit path did; clearTopWindow does
		// nothing once the view is gone.
		if (mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")) {
			clearTopWindow(mView);
		}
	}
}
