/*
 * Runs SIP registration in the background. actionStart stores the account and context in static
 * fields and starts the service. Its worker thread loads the pjsua native library, pauses in
 * debuggable builds, then sets the registrar, credentials, callback and log file before starting
 * the stack. Registration results come back through MyCallback, which writes them into shared
 * SipConfig fields. MakeCall is static, so any caller can place a call through the stack this
 * service started. actionStart must run first, because registerSip reads mModel and mContext with
 * no null check.
 */
package com.vivo.sip;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.valrotec.Common;
import com.valrotec.sip.SipConfig;
import com.valrotec.utils.LogUtil;

import org.pjsip.pjsua.PjsuaAppCallback;
import org.pjsip.pjsua.pjsua;

public class SipRegisterServer extends IntentService {
    private static boolean islibload = false;
    private static SipAccountModel mModel = null;
    private static boolean isrestart = false;
    // pjsua 回调
    private MyCallback callback;
    private static Context mContext = null;

    public SipRegisterServer() {
        super("SipRegisterServer");
    }

    /**
     * 启动注册服务
     * @param context
     * @param sipAccount
     */
    public static void actionStart(Context context, SipAccountModel sipAccount) {
        // Static fields carry the account to the worker thread; a second actionStart before the
        // first intent is handled replaces the account that registration will read.
        mModel = sipAccount;
        mContext = context;
        Intent intent = new Intent(context, SipRegisterServer.class);
        context.startService(intent);
    }

    @Override protected void onHandleIntent(Intent intent) {
        LogUtil.w("onHandleIntent");
        LogUtil.w("process" + android.os.Process.myPid());
        // 加载一个包含SIP相关操作的共享库 同时也做一些初始化工作比如回调的绑定
        sipIntroInit();
    }

    /**
     * 加载相关库
     */
    private void sipIntroInit() {
        libLoad();
        waitGDBInit();
    }

    /**
     * 加载库
     * @return 0
     */
    private int libLoad() {
        LogUtil.w("libLoad");
        System.loadLibrary(CONST.LIB_FILENAME);
        return 0;
    }

    /**
     * 调试模式下等待GDB连接 然后注册
     */
    private void waitGDBInit() {
        LogUtil.w("wautGDBInit");
        //若此时在调试模式 休眠后GDB服务器可以连接 进而可以设置断点等操作
        if (0 != (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE)) {
            try {
                LogUtil.w("sleep start " + System.currentTimeMillis());
                Thread.sleep(5000);
                LogUtil.w("sleep end " + System.currentTimeMillis());
            }
            catch (InterruptedException e) {
                LogUtil.e("InterruptedException: " + e.getMessage());
            }
        }
        //进行SIP注册
        registerSip();
    }

    /**
     * 注册辅助方法,获取配置信息进行初始化
     */
    private void registerSip() {
        LogUtil.w("registerSip");
        //判断网络状态
        if (3 == Common.isConnNetWork(mContext)) {
            pjsua.pjsuaSetRegAddr(mModel.getIp(), mModel.getPort());
            pjsua.pjsuaSetUser(mModel.getSipphone(), mModel.getSippwd());
            // Created once per service instance and cleared in onDestroy.
            if (null == callback) {
                callback = new MyCallback();
            }
            //pjsua内部赋值全局变量
            pjsua.setCallbackObject(callback);
            pjsua.pjsuaSetLogf(6,
                mContext.getFilesDir() + "/siplog.txt");
            LogUtil.w("registerSip :Starting module...");
            // A nonzero return from pjsuaStart is only logged; the sleep below still runs.
            if (pjsua.pjsuaStart() != 0) {
                LogUtil.d("Failed starting telenet");
            }
            try {
                // Holds the worker thread for 1,000,000 ms (about 16.7 minutes); IntentService
                // stops itself once onHandleIntent returns and no intents are queued, so this
                // keeps the service alive that long. Any exception ends the wait silently.
                Thread.sleep(1000000);
            }
            catch (Exception e) {
            }

        }

    }

    /**
     * 提交呼叫
     * @param sip 呼叫号码
     */
    public static void MakeCall(String sip) {
        LogUtil.w("submitCall" + sip);
        // A null or empty number is ignored; anything else goes to pjsuaMakeCall unchanged.
        if (null == sip || sip.length() == 0) {
        }
        else {
            pjsua.pjsuaMakeCall(sip);
        }
    }

    /**
     * Static nested class, so it holds no reference to the service instance.
     */
    private static class MyCallback extends PjsuaAppCallback {
        @Override public void onStarted(String reason) {
            LogUtil.w("onStarted :" + reason);
        }

        @Override public void onregstate(int code, int type) {
            // Every report, success or failure, overwrites the shared register state, so readers
            // see the latest code.
            SipConfig.g_RegisterState = code;
            // Only code 200 sets the flag; nothing here clears it on later failures.
            if (code == 200) {
                SipConfig.g_RegisterSuc = true;
            }
            LogUtil.w("onregstate :test: " + code + "type: " + type);
        }

        @Override public void oncallstate(int state) {
            LogUtil.w("oncallstate :call state is" + state);
        }

        @Override public void onStopped(int restart) {
            // Any nonzero restart value is logged as a restart, and zero as a stop.
            if (restart != 0) {
                LogUtil.w("onStopped :Telnet Restarting");
            }else{
                LogUtil.w("onStopped :Telnet Stopping");
            }

        }
    }

    @Override public void onCreate() {
        super.onCreate();
    }

    @Override public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogUtil.w("onStart");
    }

    @Override public void onDestroy() {
        super.onDestroy();
        LogUtil.w("onDestroy");
        isrestart = true;
        callback = null;
    }

    @Override public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

}
