/*
 * Timer-thread check scheduled 20 seconds after a load starts: if progress is still below 100, it
 * stops the timer and posts LoadTimeoutRunnable to the UI thread.
 */
package com.daltedex.adservice.web;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
    final WebSearchController fragment;

    TimeoutTask(WebSearchController fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.loadProgress < WebSearchController.PROGRESS_DONE) {
            // The timer is cancelled here because startTimeout creates a fresh Timer for each
            // load.
            fragment.timeoutTimer.cancel();
            fragment.timeoutTimer.purge();
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new LoadTimeoutRunnable(this));
            }
        }
    }
}
