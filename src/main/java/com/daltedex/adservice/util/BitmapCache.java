/*
 * Volley image cache backed by DiskCache. Reads are synchronous: getBitmap loads from disk and, on
 * a hit, hands the bitmap to the BitmapSink. Writes run as CachePutTask jobs on a single
 * background thread with a bounded queue. release() clears the DiskCache instances and stops the
 * thread.
 */
package com.daltedex.adservice.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader.ImageCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <pre>
 *   A bitmap cache.
 * </pre>
 */
public class BitmapCache implements ImageCache {

    /**
     * Bounds the pending-write queue; past this size the oldest queued write is dropped.
     */
    private static final int MAX_QUEUE_SIZE = 200;
    DiskCache diskStore;
    private BitmapSink listener;
    private ExecutorService executor;

    public BitmapCache(Context context, BitmapSink listener) {
        diskStore = DiskCache.getInstance(context);
        this.listener = listener;
        // One worker, so writes run in submission order. With 200 writes waiting, a new one evicts
        // the oldest queued write rather than blocking or throwing.
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                                          new LinkedBlockingQueue<Runnable>(MAX_QUEUE_SIZE),
                                          new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public void release() {
        diskStore.clearInstances();
        // After shutdown, DiscardOldestPolicy drops any new task, so a putBitmap after release()
        // writes nothing.
        executor.shutdownNow();
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bmp = null;

        if (diskStore != null) {
            bmp = diskStore.getBitmap(url);
        }

        if (bmp != null) {
            // The sink is told only about disk hits; a miss returns null without calling it.
            listener.putBitmap(url, bmp);
        }
        return bmp;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // store the bitmap in background
        CachePutTask task = new CachePutTask(this, url, bitmap);
        // Returns before the write happens, so an immediate getBitmap for the same url can still
        // miss.
        executor.execute(task);
    }

}
