package com.daltedex.adservice.web;

import android.content.DialogInterface;

/**
 * A dismissal not preceded by OK cancels the pending result.
 */
class CancelOnDismissListener implements DialogInterface.OnDismissListener {
    final JsDialogHelper owner;

    CancelOnDismissListener(JsDialogHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.cancelPending();
    }
}
