/*
 * Volley success listener that hands each decoded bitmap to VolleyImageLoader.onGetImageSuccess.
 * The url field holds the cache key that VolleyImageLoader passes in, not the request URL.
 */
package com.daltedex.adservice.util;

import android.graphics.Bitmap;

import com.android.volley.Response;

class ImageResponseListener implements Response.Listener<Bitmap> {
	
	final VolleyImageLoader loader;
	final String url;
	
	ImageResponseListener(VolleyImageLoader loader,
			String url) {
		this.loader = loader;
		this.url = url;
	}

	public void deliverBitmap(Bitmap response) {
		this.loader.onGetImageSuccess(this.url, response);
    }
	
	@Override
	public void onResponse(Bitmap response) {
		this.deliverBitmap(response);
	}

}
