/*
 * Posted by the flipper after each delay; when run, it queues MSG_SHOW_NEXT on the flipper's
 * handler, which performs the flip.
 */
package com.daltedex.adservice.ads.view;

class FlipRunnable implements Runnable {

    final BannerAdViewFlipper flipper;


    FlipRunnable(BannerAdViewFlipper bannerAdViewFlipper) {
        flipper = bannerAdViewFlipper;

    }

    @Override
    public void run() {
        flipper.handler.sendEmptyMessage(BannerAdViewFlipper.MSG_SHOW_NEXT);
    }
}
