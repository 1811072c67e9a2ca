/*
 * Hands every WebView download to whichever app accepts an ACTION_VIEW intent for the URL,
 * ignoring user agent, disposition, MIME type and length. If starting the activity throws, for
 * example because no app matches, a short toast naming the URL is shown instead.
 */
package com.daltedex.adservice.web;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

class DownloadHandler implements DownloadListener {

    final WebSearchController controller;

    DownloadHandler(WebSearchController controller) {
        this.controller = controller;
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
        try {
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            controller.getActivity().startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(controller.getActivity(), "failed to download this url: " + url, Toast.LENGTH_SHORT).show();
        }
    }
}
