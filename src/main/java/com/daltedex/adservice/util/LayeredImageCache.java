/*
 * Two-layer image cache for Volley's ImageLoader: an in-memory BitmapLruCache that is checked
 * first, and a disk BitmapCache that is also given the memory cache when it is built. Puts write
 * to both layers, and clear empties the memory layer and releases the disk layer.
 */
package com.daltedex.adservice.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class LayeredImageCache implements ImageLoader.ImageCache {

    private final BitmapCache diskCache;

    private final BitmapLruCache memoryCache = new BitmapLruCache();

    public LayeredImageCache(Context ctx) {
        diskCache = new BitmapCache(ctx, memoryCache);
    }

    public void clear() {
        memoryCache.clear();
        diskCache.release();
    }

    @Override
    public Bitmap getBitmap(String url) {

        Bitmap bmp = memoryCache.getBitmap(url);
        return bmp == null ? diskCache.getBitmap(url) : bmp;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {

        memoryCache.putBitmap(url, bitmap);
        diskCache.putBitmap(url, bitmap);
    }

}
