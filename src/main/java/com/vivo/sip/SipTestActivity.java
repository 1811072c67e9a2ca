/*
 * Runs the same SIP registration sequence as SipRegisterServer, but on the activity's main thread
 * inside onCreate. It loads the pjsua library, pauses in debuggable builds, sets the registrar,
 * credentials, callback and log file, then starts the stack. A successful registration (code 200)
 * posts MAKE_CALL to the static handler created in onCreate. onDestroy tears the stack down with
 * pjsuaDestroy. actionStart must supply the account first, because registerSip reads the static
 * mModel and mContext without null checks.
 */
package com.vivo.sip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.valrotec.Common;
import com.valrotec.sip.SipConfig;
import com.valrotec.utils.LogUtil;
import com.garnofen.R;

import org.pjsip.pjsua.PjsuaAppCallback;
import org.pjsip.pjsua.pjsua;

public class SipTestActivity extends Activity {
    private static SipAccountModel mModel = null;
    // pjsua 回调
    private MyCallback callback;
    private static Context mContext = null;
    private static final int MAKE_CALL = 0;
    private pjsua mPjsua;
    private static Handler mHandler;
    private TextView mTvContent;

    public static void actionStart(Context context, SipAccountModel sipAccount) {
        mModel = sipAccount;
        // Only the application context is stored in the static field, so the static does not keep
        // the calling activity.
        mContext = context.getApplicationContext();
        Intent intent = new Intent(context, SipTestActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.siptest);
        // The handler is assigned before sipIntroInit starts the stack, so a code-200 callback
        // finds it set; it is static, so a later instance of the activity replaces it.
        mHandler = new Handler() {
            @Override public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MAKE_CALL:
                        break;
                    default:
                        break;
                }
            }

        };
        mPjsua = new pjsua();
        mTvContent = (TextView) findViewById(R.id.id_siptest_tv);
        sipIntroInit();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // 停止本页启动的SIP协议栈
        pjsua.pjsuaDestroy();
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
     */
    private void libLoad() {
        LogUtil.w("libLoad");
        System.loadLibrary(CONST.LIB_FILENAME);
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
     * 提交呼叫
     * @param sip 呼叫号码
     */
    private void submitCall(String sip) {
        LogUtil.w("submitCall" + sip);
        // A null or empty number is ignored; anything else is passed to pjsuaMakeCall unchanged.
        if (null == sip || sip.length() == 0) {
        }
        else {
            pjsua.pjsuaMakeCall(sip);
        }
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
            if (null == callback) {
                callback = new MyCallback();
            }
            //pjsua内部赋值全局变量
            pjsua.setCallbackObject(callback);
            pjsua.pjsuaSetLogf(6,
                mContext.getFilesDir() + "/siplog.txt");
            LogUtil.w("registerSip :Starting module...");
            // Unlike the service version, nothing waits after the start; the activity itself stays
            // alive until it is destroyed.
            if (pjsua.pjsuaStart() != 0) {
                LogUtil.d("Failed starting telenet");
            }
        }

    }

    /**
     * Static nested class; it reaches the activity only through the static mHandler.
     */
    private static class MyCallback extends PjsuaAppCallback {
        @Override public void onStarted(String reason) {
            LogUtil.w("onStarted :" + reason);
        }

        @Override public void onregstate(int code, int type) {
            SipConfig.g_RegisterState = code;
            if (code == 200) {
                SipConfig.g_RegisterSuc = true;
                // Sent from the thread that runs the callback; the handler delivers it on the main
                // thread, where onCreate created it.
                mHandler.sendEmptyMessage(MAKE_CALL);
            }
            LogUtil.w("onregstate :test: " + code + "type: " + type);
        }

        @Override public void oncallstate(int state) {
            LogUtil.w("oncallstate :call state is" + state);
        }

        @Override public void onStopped(int restart) {
            if (restart != 0) {
                LogUtil.w("onStopped :Telnet Restarting");
            }else{
                LogUtil.w("onStopped :Telnet Stopping");
            }

        }
    }

}
