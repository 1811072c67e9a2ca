package com.daltedex.adservice.web;

import android.content.DialogInterface;

/**
 * A dismissal not preceded by OK reports the confirm as cancelled.
 */
class ConfirmDismissListener implements DialogInterface.OnDismissListener {
    final JsDialogHelper owner;

    ConfirmDismissListener(JsDialogHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.cancelPending();
    }
}
