/*
 * Starts the controller's fade-out animation on the progress bar; startFadeOut posts this to a
 * handler so it runs on a later pass of the message loop.
 */
package com.daltedex.adservice.web;

class StartAnimationRunnable implements Runnable {
    final WebSearchController fragment;

    StartAnimationRunnable(WebSearchController fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.progressBar.startAnimation(fragment.fadeAnimation);
    }
}
