/*
 * Retry button handler: clears the failure marker and progress width. When the network is
 * reachable, or on versions before KitKat where it is not checked, it brings back the loading
 * views and loads fragment.url again.
 */
package com.daltedex.adservice.web;

import android.os.Build;
import android.view.View;

import com.daltedex.adservice.util.NetworkUtil;

class RetryClickListener implements View.OnClickListener {
    final WebSearchController fragment;

    RetryClickListener(WebSearchController fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.failingUrl = null;
        // -1 lets updateProgressBar(0) and every later value pass its grow-only check.
        fragment.lastWidthRatio = -1;
        fragment.updateProgressBar(0);

        // Without a network, nothing else changes and the error view stays on screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || NetworkUtil.isNetworkAvailable(fragment.getActivity())) {
            fragment.webView.setVisibility(View.VISIBLE);
            fragment.progressBar.setVisibility(View.VISIBLE);
            fragment.errorContainer.setVisibility(View.INVISIBLE);
            fragment.loadingContainer.setVisibility(View.VISIBLE);
            fragment.webviewContainer.setVisibility(View.VISIBLE);
            if (fragment.shouldInterceptUrl(fragment.url)) {
                fragment.retryCount = 0;
                fragment.onLinkClicked(fragment.url);
            } else if (fragment.webView != null) {
                fragment.webView.loadUrl(fragment.url);
            }
        }
    }
}
