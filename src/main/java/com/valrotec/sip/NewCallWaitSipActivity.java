/*
 * Places an outgoing SIP call to the number passed in the launching intent and shows its progress
 * in a WebView that loads local HTML pages. actionStart opens the screen only when
 * SipConfig.g_RegisterSuc is set. onCreate then wires the WebView, registers this activity as the
 * static call-state listener in VIVOSip.MyCallback, submits the call and loads the waiting page.
 * Page script calls, timer ticks and native call-state codes all reach the UI thread as mHandler
 * messages. State code 5 swaps in the success page, and code 6 closes the screen. onDestroy
 * unregisters the listener, writes a call-log entry and hangs up.
 */
package com.valrotec.sip;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valrotec.DialActivity;
import com.valrotec.VIVOApplication;
import com.valrotec.utils.LogUtil;
import com.garnofen.R;

import java.util.Timer;
import java.util.TimerTask;

public class NewCallWaitSipActivity extends Activity implements View.OnClickListener,
        CallStateCallBack.CallStateCallBackInterface {
    /**
     * Message codes for mHandler; handleMessage acts on END_CALL, CONTROL_MICRO, CONTROL_SPEAKER,
     * DO_END_CALL, LOAD_OK and SET_CALL_STATE_CONTENT.
     */
    private static final String TAG = "CallWaitSip";
    private static final int END_CALL = 4;
    private static final int CONTROL_MICRO = 7;
    private static final int CONTROL_SPEAKER = 8;
    private static final int DO_END_CALL = 9;
    private static final int INIT_ADVERT_VIEW = 1;
    private static final int SET_ADVERT_CURRENT_ITEM = 2;
    private static final int SET_CALLTIME = 3;
    private static final int SET_CALL_STATE_CONTENT = 5;
    private static final int START_TIMER = 6;
    private static final int LOAD_OK = 100;
    /**
     * View ids copied into constants so onClick can use them as switch cases.
     */
    private static final int BTN_SPEAKER = R.id.callwait_ib_speakerphone;
    private static final int BTN_MICROPHONE = R.id.callwait_ib_microphone;
    private static final int BTN_END_CALL = R.id.callwait_iv_end;
    /**
     * Current mute and speakerphone states pushed to AudioManager on each toggle; both start
     * false, so the first toggle mutes the microphone or turns the speaker on.
     */
    private boolean mMicro = false;
    private boolean mSpeaker = false;
    private String mCallNum = null;
    private String mCallName = null;
    private AudioManager mAudioManager;
    private WebView mWebView;
    private String mCallStateContent = "正在使用直拨";
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private Handler mHandler;
    /**
     * Elapsed talk time kept by the timer task, with mCount holding the seconds part; after 3725
     * ticks this is mHour 1, mMinute 2, mCount 5.
     */
    private int mHour = 0;
    private int mMinute = 0;
    private int mSecond = 0;
    private int mCount = 0;
    private boolean mIsCallIng = false;

    /**
     * The intent is always built, but the activity only starts when registration has succeeded;
     * otherwise a short toast is shown.
     */
    public static void actionStart(Context context, String callnum, String callname) {
        Intent intent = new Intent(context, NewCallWaitSipActivity.class);
        intent.putExtra("callnum", callnum);
        intent.putExtra("callname", callname);
        LogUtil.i("CallName :" + callname + "|" + " CallNum :" + callnum);
        if (!SipConfig.g_RegisterSuc) {
            Toast.makeText(context, "直拨未注册！", Toast.LENGTH_SHORT).show();
        } else {
            context.startActivity(intent);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_webview);
        Intent intent = getIntent();
        // Relies on the "callnum" and "callname" extras that actionStart puts.
        mCallNum = intent.getExtras().getString("callnum");
        mCallName = intent.getExtras().getString("callname");
        LogUtil.i("CallName :" + mCallName + "|" + " CallNum :" + mCallNum);
        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // GBK is used for pages that declare no encoding, and LOAD_NO_CACHE makes each load read
        // the asset again instead of a cached copy.
        webSettings.setDefaultTextEncodingName("GBK");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Page scripts reach the inner class under the name "JavaScriptInterface"; its methods run
        // off the UI thread, so they only post messages.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "JavaScriptInterface");
        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key-down makes one back press hang up once; returning true for
                // every key stops the WebView from handling any key itself.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        didBtnEnd();
                    }
                }
                return true;
            }
        });
        // onPageFinished runs after the loadUrl at the end of onCreate, by which time mHandler
        // below has been assigned.
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                mHandler.sendEmptyMessage(LOAD_OK);
                super.onPageFinished(view, url);
            }
        });
        // Registered before the call is submitted so the earliest state codes reach this activity;
        // the field is static, so only one listener is held at a time.
        VIVOSip.MyCallback.setCallBack(this);
        // The no-argument Handler binds to the thread running onCreate, so every message is
        // handled on the UI thread.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // END_CALL only closes the screen, after the remote side ends the call, while
                    // DO_END_CALL from the page also hangs up first.
                    case END_CALL:
                        finish();
                        break;
                    case CONTROL_MICRO:
                        didBtnMute();
                        break;
                    case CONTROL_SPEAKER:
                        didBtnSpeaker();
                        break;
                    case DO_END_CALL: {
                        Log.e("test", "DO_END_CALL");
                        NewCallWaitSipActivity.this.didBtnEnd();
                        break;
                    }
                    // Runs after every page finish, including the success page, so each page
                    // receives the number; the number is placed between single quotes as the
                    // JavaScript argument.
                    case LOAD_OK: {
                        mWebView.loadUrl("javascript:setcallnumber('" + mCallNum + "')");
                        break;
                    }
                    case SET_CALL_STATE_CONTENT: {
                        mWebView.loadUrl("file:///android_asset/call-success.html");
                        break;
                    }
                }
            }

        };
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initView();
        LogUtil.w("process" + android.os.Process.myPid());
        // The call is submitted before the waiting page loads; with a null or empty number
        // submitCall returns, but the page still loads.
        submitCall(mCallNum);
        mWebView.loadUrl("file:///android_asset/callback-waiting.html");
    }

    private void initView() {
    }

    private void submitCall(String num) {
        LogUtil.w("submitCall" + num);
        if (num == null || num.length() == 0) {
            return;
        }
        VIVOApplication.MakeCall(num);
    }

    /**
     * Hangs up and closes; onDestroy calls it as well, so the call is ended whichever way the
     * screen closes.
     */
    private void didBtnEnd() {
        VIVOApplication.EndCall();
        finish();
    }

    private void didBtnMute() {
        mMicro = !mMicro;
        mAudioManager.setMicrophoneMute(mMicro);
    }

    private void didBtnSpeaker() {
        mSpeaker = !mSpeaker;
        mAudioManager.setSpeakerphoneOn(mSpeaker);
    }

    /**
     * Timers are cancelled first so no more ticks change the counters, and the listener is cleared
     * so later state codes do not reach a destroyed activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.w("onDestroy");
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        VIVOSip.MyCallback.setCallBack(null);
        // Logged before hanging up, using the counters as they stand when the screen is destroyed.
        addCallLog();
        didBtnEnd();
        DialActivity.getInstance().submitQuery();
        mMicro = false;
        mSpeaker = false;

    }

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

            default:
                break;
        }
    }

    /**
     * Inserts one outgoing call-log row with the current time as its date, even when the call
     * never connected, in which case the duration is 0.
     */
    private void addCallLog() {
        ContentValues _ContentValues = new ContentValues();
        _ContentValues.put(CallLog.Calls.NUMBER, mCallNum);
        _ContentValues.put(CallLog.Calls.DATE, System.currentTimeMillis());
        _ContentValues.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        // Duration in seconds from the counters: 1 hour, 2 minutes and 5 ticks give 3600 + 120 + 5
        // = 3725.
        _ContentValues.put(CallLog.Calls.DURATION, 60 * 60 * mHour + 60 * mMinute + mCount);
        _ContentValues.put(CallLog.Calls.NEW, 1);
        _ContentValues.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
        _ContentValues.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
        _ContentValues.put(CallLog.Calls.CACHED_NAME, mCallName);
        ContentResolver _ContentResolver = getContentResolver();
        _ContentResolver.insert(CallLog.Calls.CONTENT_URI, _ContentValues);
    }

    /**
     * Called when state code 4 arrives; the timer and task are created on first use only.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {

                @Override
                public void run() {
                    mCount++;
                    // Carries at 60: a tick that takes mCount from 59 to 60 resets it to 0 and
                    // adds a minute, and 60 minutes likewise roll into an hour.
                    if (mCount > 59) {
                        mCount = 0;
                        mMinute++;
                        if (mMinute > 59) {
                            mMinute = 0;
                            mHour++;
                        }
                    }
                    mHandler.sendEmptyMessage(SET_CALLTIME);
                }
            };
        }
        // First tick after one second, then one per second, run on the Timer's own thread.
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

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
     * Called from MyCallback.oncallstate on the SIP library's thread; codes 1 and 3 only change
     * mCallStateContent, and codes not listed are ignored.
     */
    @Override
    public void onCallStateCallBack(int code) {
        Log.e("test", "onCallState:" + code);
        switch (code) {
            case 1: {
                LogUtil.i("/* 开始震铃 */");
                mCallStateContent = "正在提交通话请求";
                break;
            }
            case 3: {
                LogUtil.i("/* 对方振铃 */");
                mCallStateContent = "对方振铃";
                break;
            }
            // Code 4 starts the talk timer directly from the callback thread.
            case 4:
                startTimer();
                break;
            // Loading the success page triggers onPageFinished, which pushes the number to that
            // page as well.
            case 5: {
                LogUtil.i("/* 呼叫接通 */");
                mCallStateContent = "呼叫接通";
                mHandler.sendEmptyMessage(SET_CALL_STATE_CONTENT);
                break;
            }
            // Closing goes through the handler, and onDestroy then writes the call log and hangs
            // up.
            case 6: {
                Log.e("test", "/* 呼叫挂断 */");
                mCallStateContent = "呼叫挂断";
                mHandler.sendEmptyMessage(END_CALL);
                break;
            }
        }
    }
}
