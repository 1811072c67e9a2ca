package com.daltedex.adservice.ads.loader;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daltedex.adservice.a.ServiceConfig;
import com.daltedex.adservice.ads.NetworkUtil;
import com.daltedex.adservice.ads.presenter.Presenter;
import com.daltedex.adservice.ads.presenter.ResponseCallback;
import com.daltedex.adservice.util.PrefUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer of the control server. A failure at the main address is sent once more to the backup
 * address; only the backup's failure reaches the callback. A received platform list is stored as
 * the slot's priority, which the presenters fall back on when the control server can't answer.
 */
class ControlDataListener implements Response.Listener<JSONObject>, Response.ErrorListener {

    final JSONObject request;
    final ResponseCallback callback;
    final Presenter.RequestAdType type;
    final String slot;
    final boolean backup;

    ControlDataListener(JSONObject request, ResponseCallback callback, Presenter.RequestAdType type, String slot,
                        boolean backup) {
        this.request = request;
        this.callback = callback;
        this.type = type;
        this.slot = slot;
        this.backup = backup;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONArray platforms = response.optJSONArray("platforms");
        if (platforms != null) {
            PrefUtil.putString("platform_priority" + slot, platforms.toString());
        }
        callback.onResponse(null, response, type);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (backup) {
            callback.onResponse(error, null, type);
        } else {
            ControlDataListener listener = new ControlDataListener(request, callback, type, slot, true);
            NetworkUtil.sendJsonRequest(Request.Method.POST, ServiceConfig.PLATFORM_GET_BACKUP_URL, request,
                    listener, listener);
        }
    }
}
