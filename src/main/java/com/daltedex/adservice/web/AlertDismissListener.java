package com.daltedex.adservice.web;

import android.content.DialogInterface;

/**
 * A dismissal not preceded by OK reports the alert as cancelled.
 */
class AlertDismissListener implements DialogInterface.OnDismissListener {
    final JsDialogHelper owner;

    AlertDismissListener(JsDialogHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.cancelPending();
    }
}
