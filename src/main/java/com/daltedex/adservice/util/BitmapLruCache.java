package com.daltedex.adservice.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.daltedex.adservice.a.ServiceConfig;

/**
 * Memory layer of the image cache: bitmaps by URL, bounded by their size in bytes
 * ({@link ServiceConfig#MAX_CACHE_BYTES}). Bitmaps read back from the disk layer come in through
 * {@link BitmapSink}.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache, BitmapSink {

    public BitmapLruCache() {
        super(ServiceConfig.MAX_CACHE_BYTES);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    public void clear() {
        evictAll();
    }
}
