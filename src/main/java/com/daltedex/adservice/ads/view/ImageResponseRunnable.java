/*
 * Replays an immediate Volley response later on the view's queue. Passing isImmediate false makes
 * the listener take its normal bitmap-or-default path instead of posting again.
 */
package com.daltedex.adservice.ads.view;

import com.android.volley.toolbox.ImageLoader;

class ImageResponseRunnable implements Runnable {

    final ImageLoadListener listener;
    final ImageLoader.ImageContainer container;

    ImageResponseRunnable(ImageLoadListener listener, ImageLoader.ImageContainer container) {
        this.listener = listener;
        this.container = container;
    }

    @Override
    public void run() {
        listener.onResponse(container, false);
    }
}
