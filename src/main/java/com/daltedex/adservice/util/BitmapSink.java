/*
 * Callback interface that hands a bitmap to a consumer under a string key.
 */
package com.daltedex.adservice.util;

import android.graphics.Bitmap;

public interface BitmapSink {

    void putBitmap(String key, Bitmap bitmap);
}
