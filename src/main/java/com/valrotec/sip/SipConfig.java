/*
 * Process-wide SIP state shared through static fields; MyCallback.onregstate writes the
 * registration fields and actionStart reads g_RegisterSuc.
 */
package com.valrotec.sip;

import com.valrotec.Common;
import com.valrotec.VIVOApplication;
import com.valrotec.utils.LogUtil;
import com.vivo.sip.SipAccountModel;

public class SipConfig {

    public static String g_RegisterUrl = "http://203.0.113.10:8881/sipapi/sipapi.php";
    /**
     * Copied from Common.iAgentId once, when the class loads.
     */
    public static String g_SipAgentId = Common.iAgentId;
    public static SipAccountModel g_NetCallAccount;
    public static boolean g_RegisterSuc = false;
    /**
     * Last registration status code, -1 until the first report; only 200 lets DismissNetCall
     * destroy the stack.
     */
    public static int g_RegisterState = -1;

    public static void DismissNetCall() {

        if (g_RegisterState == 200) {
            LogUtil.w("pjsuaDestroy");
            VIVOApplication.DestroySip();
        }
    }
}
