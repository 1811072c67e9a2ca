/*
 * Process-wide holder that wires a Volley RequestQueue, a LayeredImageCache and a
 * VolleyImageLoader together. initialize must run before getInstance, which throws a plain
 * Exception while no instance exists. shutdown clears the cache, stops the queue and drops the
 * instance, so a later initialize builds a fresh one.
 */
package com.daltedex.adservice.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class ImageManager {
    private static ImageManager instance;
    
    private RequestQueue requestQueue;
    
    private final VolleyImageLoader loader;
    
    private final LayeredImageCache imageCache;

    private ImageManager(Context context) {
        this.requestQueue = Volley.newRequestQueue(context);
        this.imageCache = new LayeredImageCache(context);
        
        this.loader = new VolleyImageLoader(this, requestQueue, imageCache);
    }
    
    public static ImageManager getInstance() throws Exception {
        if (instance == null) {
            throw new Exception();
        }
        return instance;
    }
    
    public static ImageManager initialize(Context context) {
        if (instance == null) {
            synchronized (ImageManager.class) {
                if (instance == null) {
                    try {
                        instance = new ImageManager(context);
                    } catch (Exception e) {
                        // A failing constructor leaves the instance null, so initialize returns
                        // null and getInstance keeps throwing.
                        instance = null;
                        e.printStackTrace();
                    }
                    
                    
                }
            }
        }
        return instance;
    }
    
    public ImageLoader getLoader() {
        return this.loader;
    }
    
    
    public void shutdown() {
        imageCache.clear();
        requestQueue.stop();
        instance = null;
    }
    
}
