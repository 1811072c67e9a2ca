/*
 * Hides the controller's progress bar when its fade-out animation ends, taking it out of the
 * layout rather than leaving it transparent; start and repeat events need no work.
 */
package com.daltedex.adservice.web;

import android.view.View;
import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
    final WebSearchController fragment;

    AnimationEndListener(WebSearchController fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
