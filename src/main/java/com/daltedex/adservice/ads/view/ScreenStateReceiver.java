/*
 * Turns screen and system broadcasts into calls on the feed view's adapter. Screen on and user
 * present call refreshImpressionTimes, and screen off calls reportAllClosed with the lock close
 * type. A close-system-dialogs broadcast calls reportAllClosed with the home close type, and only
 * when the home key caused it. Any other action is ignored.
 */
package com.daltedex.adservice.ads.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class ScreenStateReceiver extends BroadcastReceiver {
    final FeedsAdView feedsView;

    ScreenStateReceiver(FeedsAdView feedsAdView) {
        feedsView = feedsAdView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON:
                // handle screen on
                feedsView.mFeedsAdapter.refreshImpressionTimes();
                break;
            case Intent.ACTION_USER_PRESENT:
                // handle screen unlocked
                feedsView.mFeedsAdapter.refreshImpressionTimes();
                break;
            case Intent.ACTION_SCREEN_OFF:
                // handle screen off
                feedsView.mFeedsAdapter.reportAllClosed(FeedsAdView.CLOSE_TYPE_LOCK);

                break;
            case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                // handle home being pressed
                String reason = intent.getStringExtra("reason");
                // Only the "homekey" reason counts, and any other reason leaves the adapter
                // untouched; TextUtils.equals accepts null, so a missing extra is also ignored.
                if (TextUtils.equals(reason, "homekey")) {
                    feedsView.mFeedsAdapter.reportAllClosed(FeedsAdView.CLOSE_TYPE_HOME);
                }
                break;
        }
    }
}
