package com.daltedex.adservice.util;

import android.content.DialogInterface;

/**
 * Positive-button handler for the mobile-data dialog: it dismisses the dialog and starts the
 * owner's download for the stored url.
 */
class ConfirmDownloadListener implements DialogInterface.OnClickListener {

    final ApkDownloader owner;
    final String url;

    ConfirmDownloadListener(ApkDownloader owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.startDownload(url);
    }
}
