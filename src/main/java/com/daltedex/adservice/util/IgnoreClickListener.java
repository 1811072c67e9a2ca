/*
 * Cancel-button handler for the mobile-data dialog: it only dismisses the dialog, so no download
 * starts.
 */
package com.daltedex.adservice.util;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener {

    final ApkDownloader owner;

    IgnoreClickListener(ApkDownloader owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
