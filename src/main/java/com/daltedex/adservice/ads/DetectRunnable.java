/*
 * Runs one visibility check per execution on the detect handler and reschedules itself until the
 * check passes or its attempt budget is spent. The same instance is posted again each time, so
 * retryCount persists across executions. The final code, OK or the last failure, goes to the
 * handler as an empty message whose what is that code.
 */
package com.daltedex.adservice.ads;

import android.os.Handler;

import com.daltedex.adservice.ads.view.AdItemView;
import com.daltedex.adservice.util.AdLog;

final class DetectRunnable implements Runnable {

    /**
     * Reschedules so far; only run touches it, always on the handler's looper.
     */
    private int retryCount;

    final int displayTime;

    final String adId;

    final AdItemView adView;

    final int height;

    final int width;

    final Handler handler;

    DetectRunnable(int displayTime, String adId, AdItemView adView, int height, int width, Handler handler) {
        this.displayTime = displayTime;
        this.adId = adId;
        this.adView = adView;
        this.height = height;
        this.width = width;
        this.handler = handler;
    }

    @Override
    public void run() {

        long startTime = System.currentTimeMillis();
        // retry up to half of the display time plus one, every 3s
        int count = displayTime / 2 + 1;

        AdLog.debug("Detector", "detect start id:" + adId);
        AdLog.debug("Detector", "detect max retry times: " + count);

        int result = AdVisibilityDetector.detectOnce(adView, height, width);
        if (result == AdVisibilityDetector.RESULT_OK) {
            handler.sendEmptyMessage(result);
        } else {
            // Example: displayTime 5 gives 5 / 2 + 1 = 3, so up to three reschedules and four
            // checks, the last about 9 s after the first; displayTime 0 still allows one retry.
            if (retryCount < count) {
                handler.postDelayed(this, AdVisibilityDetector.RETRY_INTERVAL_MS);
                retryCount++;
            } else {
                handler.sendEmptyMessage(result);
            }
        }

        AdLog.debug("Detector", "detect duration: " + (System.currentTimeMillis() - startTime));

    }
}
