/*
 * Writes one bitmap to its BitmapCache's disk store on the cache's worker thread. It holds the
 * cache only weakly, so a queued task does not keep the cache alive; if the cache is gone, the
 * write is skipped.
 */
package com.daltedex.adservice.util;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

/**
 * <pre>
 *	The writing task of the bitmap cache.
 * </pre>
 */
class CachePutTask implements Runnable {

    private final WeakReference cacheRef;
    private String key;
    private Bitmap bitmap;

    public CachePutTask(BitmapCache cache, String url, Bitmap bitmap) {
        this.cacheRef = new WeakReference(cache);
        this.key = url;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        BitmapCache cache = (BitmapCache) cacheRef.get();
        if (cache != null) {
            cache.diskStore.putBitmap(key, bitmap);
        }
    }

}
