/*
 * Animates the progress bar toward the web view's real load progress, re-posting itself every
 * PROGRESS_DELAY_MS until the displayed value reaches PROGRESS_DONE, then resets the counter and
 * fades the bar out.
 */
package com.daltedex.adservice.web;

import android.view.View;

class ProgressRunnable implements Runnable {
    final WebSearchController fragment;

    ProgressRunnable(WebSearchController fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Removing pending copies first keeps at most one instance of this runnable queued on
        // progressHandler.
        fragment.progressHandler.removeCallbacks(this);
        // The bar jumps up to the real progress; otherwise it creeps by 2, but only while below 95
        // and below 1.5 times the real value. For example, with a real value of 40 and 58
        // displayed, it goes to 60, then stops there.
        if (fragment.loadProgress > fragment.displayedProgress) {
            fragment.displayedProgress = fragment.loadProgress;
        } else if (fragment.displayedProgress < WebSearchController.PROGRESS_MAX_BEFORE_DONE && fragment.displayedProgress < fragment.loadProgress * 1.5) {
            fragment.displayedProgress += 2;
        }
        if (fragment.getActivity() != null) {
            if (fragment.displayedProgress < WebSearchController.PROGRESS_DONE) {
                fragment.updateProgressBar(fragment.displayedProgress);
                if (fragment.progressBar.getVisibility() != View.VISIBLE) {
                    fragment.progressBar.bringToFront();
                    fragment.progressBar.setVisibility(View.VISIBLE);
                }
                fragment.progressHandler.postDelayed(this, WebSearchController.PROGRESS_DELAY_MS);
            } else {
                // Returning to NO_PROGRESS lets hideProgress start a new run for the next load.
                fragment.displayedProgress = WebSearchController.NO_PROGRESS;
                fragment.updateProgressBar(WebSearchController.PROGRESS_DONE);
                fragment.startFadeOut();
            }
        }
    }
}
