/*
 * Moves SIP account settings between three forms: a JSON array, a SipAccountModel, and the static
 * fields in Common that Common.saveUserInfo persists. getJsonArrary parses a server reply,
 * getNetCallConfig fills a model from Common, and saveNetCallConfig writes a model back to Common
 * and saves it.
 */
package com.valrotec.sip;

import com.valrotec.Common;
import com.valrotec.VIVOApplication;
import com.valrotec.utils.LogUtil;
import com.vivo.sip.SipAccountModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SipAccountFactory {

    /**
     * Every array element overwrites the same model, so the last entry wins; an empty array
     * returns null, and a missing key throws JSONException.
     */
    public static SipAccountModel getJsonArrary(String json)
            throws JSONException {
        SipAccountModel netCallConfig = null;
        LogUtil.i("getJsonArrary");
        JSONArray jsonarray = new JSONArray(json);
        for (int i = 0; i < jsonarray.length(); i++) {
            JSONObject jsonObject = (JSONObject) jsonarray.get(i);
            if (netCallConfig == null) {
                netCallConfig = new SipAccountModel();
            }
            netCallConfig.setIp(jsonObject.getString("ip"));
            netCallConfig.setPort(jsonObject.getInt("port"));
            netCallConfig.setSipphone(jsonObject.getString("sipnum"));
            netCallConfig.setSippwd(jsonObject.getString("sippwd"));
        }
        return netCallConfig;
    }

    /**
     * Fills the given model, or a new one when null, from the Common fields.
     */
    public static SipAccountModel getNetCallConfig(SipAccountModel netCallConfig)
            throws Exception {
        if (netCallConfig == null) {
            netCallConfig = new SipAccountModel();
        }
        LogUtil.w("getNetCallConfig" + Common.g_SipNum + "|"
                + Common.g_SipPort + "|" + Common.g_SipIp);
        netCallConfig.setIp(Common.g_SipIp);
        netCallConfig.setPort(Common.g_SipPort);
        netCallConfig.setSipphone(Common.g_SipNum);
        netCallConfig.setSippwd(Common.g_SipPwd);
        return netCallConfig;
    }

    /**
     * Requires a non-null model; Common's fields are updated before saveUserInfo persists them.
     */
    public static void saveNetCallConfig(SipAccountModel netCallConfig) {
        LogUtil.i(netCallConfig.toString());
        Common.g_SipIp = netCallConfig.getIp();
        Common.g_SipNum = netCallConfig.getSipphone();
        Common.g_SipPort = netCallConfig.getPort();
        Common.g_SipPwd = netCallConfig.getSippwd();
        Common.saveUserInfo(VIVOApplication.mContext);
        LogUtil.i("ip" + netCallConfig.getIp() + "\n");

    }
}
