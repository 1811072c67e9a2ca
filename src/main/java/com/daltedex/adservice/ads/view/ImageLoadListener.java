/*
 * Volley image listener that puts the result into an AdImageView and reports it to the view's
 * loadListener. On error it shows the error resource if one is set and reports RESULT_FAILED. A
 * loaded bitmap is set and reported as RESULT_LOADED. With no bitmap, the default resource is
 * shown and nothing is reported.
 */
package com.daltedex.adservice.ads.view;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class ImageLoadListener implements ImageLoader.ImageListener {

    final AdImageView imageView;
    final boolean animate;

    ImageLoadListener(AdImageView imageView, boolean animate) {
        this.imageView = imageView;
        this.animate = animate;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (imageView.errorImageResId != 0) {
            imageView.setImageResource(imageView.errorImageResId);
        }
        if (imageView.loadListener != null) {
            imageView.loadListener.onLoadResult(
                    ImageResultCallback.RESULT_FAILED, error);
        }
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley delivers an immediate response from inside the load call, possibly before any
        // bitmap exists; with animation on, handling is posted so it runs after that call returns.
        if (isImmediate && animate) {
            imageView.post(new ImageResponseRunnable(this, response));
        } else {
            if (response.getBitmap() != null) {
                imageView.setImageBitmap(response.getBitmap());
                if (imageView.loadListener != null) {
                    imageView.loadListener.onLoadResult(
                            ImageResultCallback.RESULT_LOADED, null);
                }
            } else if (imageView.defaultImageResId != 0) {
                imageView.setImageResource(imageView.defaultImageResId);
            }
        }
    }
}
