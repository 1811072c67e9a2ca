/*
 * Sends a usage event. Each record gets a random UUID under "unique" and, when readable, the
 * network type and operator; it is then recorded under a fixed category and sent at once.
 */
package com.daltedex.adservice.web;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.daltedex.adservice.util.NetworkUtil;
import com.daltedex.usage.UsageRecorder;

import java.util.Map;
import java.util.UUID;

class WebSearchUsage {

    public static void recordWebUsage(Context context, Map map) {
        addDeviceInfoAndRecord(context, map);
    }

    private static void addDeviceInfoAndRecord(Context context, Map map) {
        final String id = UUID.randomUUID().toString();
        map.put("unique", id);

        // A failure here is only printed; the event is still recorded with whichever network
        // entries were added before it.
        try {
            map.put("network", NetworkUtil.getNetworkType());
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            map.put("network_operator", telephonyManager.getNetworkOperator());
        } catch (Exception e) {
            e.printStackTrace();
        }

        UsageRecorder.record(TrackingConst.CATEGORY, TrackingConst.SUB_CATEGORY, map);
        UsageRecorder.send(true);
    }
}
