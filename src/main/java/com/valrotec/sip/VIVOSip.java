/*
 * Singleton wrapper around the pjsua native calls. sipIntroInit loads the native library, blocks
 * two seconds, then registerSip sets server, credentials, callback and log file and starts the
 * stack. MyCallback receives native events: registration results update SipConfig, and call-state
 * codes are forwarded to the static listener set by NewCallWaitSipActivity. mIsInitLibIng stops a
 * second start while one is waiting for its registration report.
 */
package com.valrotec.sip;

import android.os.Handler;
import android.util.Log;

import com.valrotec.Common;
import com.valrotec.VIVOApplication;
import com.valrotec.utils.LogUtil;
import com.vivo.sip.SipAccountModel;

import org.pjsip.pjsua.PjsuaAppCallback;
import org.pjsip.pjsua.pjsua;

public class VIVOSip {


    /**
     * volatile makes the fully built instance visible to threads that skip the lock in
     * getInstance.
     */
    private volatile static VIVOSip instance = null;

    private MyCallback callback = null;
    private static SipAccountModel mModel = null;
    /**
     * Set when pjsuaStart is called and cleared by onregstate or by a failed start.
     */
    private static boolean mIsInitLibIng = false;

    public static VIVOSip getInstance() {
        if (instance == null) {
            synchronized (VIVOSip.class) {
                if (instance == null) {
                    instance = new VIVOSip();
                }
            }
        }
        return instance;
    }

    /**
     * Blocks the calling thread for about two seconds before registering; the model is kept in the
     * static mModel for registerSip.
     */
    public void sipIntroInit(SipAccountModel model, Handler handler) {
        mModel = model;
        libLoad();  //加载库
        waitGDBInit(handler);
    }

    /**
     * 加载库
     */
    private void libLoad() {
        LogUtil.w("libLoad");
        System.loadLibrary("pjsua");
    }

    private void waitGDBInit(Handler handler) {
        LogUtil.w("wautGDBInit");
        try {
            LogUtil.w("sleep start " + System.currentTimeMillis());
            // An interrupt only cuts the wait short and is logged; registration still follows.
            Thread.sleep(2000);
            LogUtil.w("sleep end " + System.currentTimeMillis());
        } catch (InterruptedException e) {
            LogUtil.e("InterruptedException: " + e.getMessage());
        }
        registerSip(mModel, handler);
    }

    /**
     * Null or empty numbers are ignored before reaching the native call.
     */
    public void MakeCall(String num) {
        LogUtil.w("submitCall" + num);
        if (num == null || num.length() == 0) {
            return;
        }
        pjsua.pjsuaMakeCall(num);
    }

    public void DestroySip() {
        // Cleared first so actionStart stops opening call screens once teardown begins.
        SipConfig.g_RegisterSuc = false;
        pjsua.pjsuaDestroy();
    }

    public void EndCall() {
        Log.e("test", "mPjsua.pjsuaHangup(true);");
        pjsua.pjsuaHangup(true);
    }

    private void registerSip(SipAccountModel mModel, Handler handler) {
        Log.e("test", "start");
        // Registration runs only when isConnNetWork returns 3; otherwise nothing is set and no
        // callback is installed.
        if (3 == Common
                .isConnNetWork(VIVOApplication.mContext)) {
            pjsua.pjsuaSetRegAddr(mModel.getIp(), mModel.getPort());
            pjsua.pjsuaSetUser(mModel.getSipphone(), mModel.getSippwd());
            // The callback is created once, so the handler passed on the first call is the one
            // that later gets message 10.
            if (callback == null) {
                callback = new MyCallback(handler);
            }
            pjsua.setCallbackObject(callback);
            // setCallbackObject 传递对象给pjsip即可实现相关回调。
            pjsua.pjsuaSetLogf(4, VIVOApplication.mContext.getFilesDir() + "/siplog.txt");
            Log.e("test", " end");

            int rc = 0;
            // rc stays 0 when a start is already pending, so a skipped start is not treated as a
            // failure.
            if (!mIsInitLibIng) {
                rc = pjsua.pjsuaStart();
                Log.e("test", "mPjsua.pjsuaStart() rc = " + rc);
                mIsInitLibIng = true;
            }

            if (rc != 0) {
                Log.e("test", "Failed starting telenet");
                mIsInitLibIng = false; // no registration report will come, so the next registerSip starts again
            }
        }
    }

    public static class MyCallback extends PjsuaAppCallback {
        /**
         * Static, so one listener serves every MyCallback instance; null means state codes are
         * only logged.
         */
        private static CallStateCallBack.CallStateCallBackInterface callBack = null;
        private Handler handler;

        public static void setCallBack(CallStateCallBack.CallStateCallBackInterface pcallBack) {
            MyCallback.callBack = pcallBack;
        }

        public MyCallback(Handler hand) {
            handler = hand;
        }

        @Override
        // 设置此回调对象，pjsip可以使用以下几个方法。
        public void onStarted(String address) {
            LogUtil.w("onStarted :" + address);
        }

        @Override
        public void onregstate(int code, int type) {
            mIsInitLibIng = false;
            SipConfig.g_RegisterState = code;
            Log.e("test", code + "regcode: " + type);
            // A 200 with type 1 marks registration as succeeded and with type 0 clears it, and
            // other types leave the flag unchanged.
            if (code == 200) {
                if (type == 1) {
                    SipConfig.g_RegisterSuc = true;
                } else if (type == 0) {
                    SipConfig.g_RegisterSuc = false;
                }
            } else {
                // Any non-200 result posts message 10 to the handler given at registration and
                // leaves g_RegisterSuc as it was.
                handler.sendEmptyMessage(10);
            }
            LogUtil.w("onregstate :test: " + code + "regcode: " + type);
        }

        /**
         * Runs on the SIP library's thread; the listener must move UI work to its own thread.
         */
        @Override
        public void oncallstate(int state) {
            Log.e("test", "oncallstate :call state is" + state);
            if (callBack != null) {
                callBack.onCallStateCallBack(state);
            }
        }

        /**
         * Only logs whether the stack stopped to restart or for good.
         */
        @Override
        public void onStopped(int restart) {
            if (restart != 0) {
                LogUtil.w("onStopped :Telnet Restarting");
            } else {
                LogUtil.w("onStopped :Telnet Stopping");
            }
        }
    }
}
