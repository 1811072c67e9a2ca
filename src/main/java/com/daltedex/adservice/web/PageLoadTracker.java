/*
 * Times page loads and reports one usage record per completed load. startPage records the URL and
 * start time, setErrorCode notes a failure, and finishPage, called with the same URL, computes the
 * duration, picks a type and logs it. The methods are synchronized because they share that state.
 * URLs containing '#' are ignored at both ends. A finish marked as from cache makes the next
 * startPage only clear state, so that next load is not timed.
 */
package com.daltedex.adservice.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

class PageLoadTracker {

    /**
     * Type codes sent in the "type" parameter for a normal load, a load with an error and a load
     * served from cache.
     */
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_ERROR = 2;
    private static final int TYPE_PRELOADED = 3;

    private String currentUrl = null;
    private long startTime = 0;
    private int errorCode = 0;
    private boolean fromCache = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public PageLoadTracker(Context context) {
        this.context = context;
    }


    /**
     * Returns only the spaces needed to pad the decimal form of input to six characters, not the
     * number itself; e.g. 42 has two digits and yields four spaces, while 1234567 yields an empty
     * string. A minus sign counts as a character.
     */
    private String padNumber(long input) {
        int desiredLength = 6;
        String padding;
        int inputLength = String.valueOf(input).length();
        if (inputLength >= desiredLength) {
            padding = "";
        } else {
            desiredLength -= inputLength;
            StringBuffer buffer = new StringBuffer();
            while (desiredLength > 0) {
                desiredLength--;
                buffer.append(" ");
            }
            padding = buffer.toString();
        }
        return padding;
    }

    /**
     * Reports the load through WebSearchUsage.recordWebUsage as a map with the id, name, url,
     * type, error and cost keys, using the context given at construction.
     */
    private void logEvent(int actionId, String actionName, String url, int result, long duration, int type) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("id: ").append(actionId).append(padNumber(actionId));
        buffer.append(", cost: ").append(duration).append(padNumber(duration));
        buffer.append(", error: ").append(result).append(padNumber(result));
        buffer.append(", type: ").append(type).append(padNumber(type));
        buffer.append(", time: ").append(System.currentTimeMillis());
        buffer.append(", url: ").append(url);
        Map params = new HashMap();
        params.put("id", actionId);
        params.put("name", actionName);
        params.put("url", url);
        params.put("type", type);
        params.put("error", result);
        params.put("cost", duration);

        WebSearchUsage.recordWebUsage(context, params);
        return;
    }

    public synchronized void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public synchronized void startPage(final String pageUrl) {
        if (pageUrl != null && pageUrl.contains("#")) {
            return;
        }

        // After a cached finish, this start only resets state and leaves currentUrl null, so the
        // following finishPage finds nothing to match and the load is not logged.
        if (fromCache) {
            currentUrl = null;
            fromCache = false;
            errorCode = 0;
        } else {
            // A repeated start for the URL already being timed keeps the original start time.
            if (currentUrl != null && TextUtils.equals(pageUrl, currentUrl)) {
                return;
            }
            startTime = System.currentTimeMillis();
            currentUrl = pageUrl;
            errorCode = 0;
        }
    }

    public synchronized void finishPage(final String pageUrl, boolean skipLog, boolean fromCache) {
        // A finish with no timed page, or with a different URL, is ignored and leaves the state
        // unchanged.
        if (currentUrl != null) {
            if (pageUrl != null && pageUrl.contains("#")) {
                return;
            }

            if (TextUtils.equals(pageUrl, currentUrl)) {
                if (!skipLog) {
                    long costTime = System.currentTimeMillis() - startTime;
                    // Loads over 20 seconds with no reported error are logged with error -8; e.g.
                    // 25000 ms with errorCode 0 becomes -8 and type TYPE_ERROR.
                    if (errorCode == 0 && costTime > 20 * 1000) {
                        errorCode = -8;
                    }

                    // Cache takes precedence over error: a cached finish is TYPE_PRELOADED even
                    // with a nonzero errorCode.
                    int type = TYPE_NORMAL;
                    if (fromCache) {
                        type = TYPE_PRELOADED;
                    } else if (errorCode != 0) {
                        type = TYPE_ERROR;
                    }
                    logEvent(TrackingConst.ID_PAGE_LOADED, TrackingConst.ACTION_PAGE_LOADED, pageUrl, errorCode, costTime, type);
                }

                currentUrl = null;
                errorCode = 0;
                // The parameter shadows the field; storing it here decides how the next startPage
                // behaves.
                this.fromCache = fromCache;
            }
        }
    }
}
