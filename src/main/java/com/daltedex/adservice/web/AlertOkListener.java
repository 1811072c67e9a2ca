package com.daltedex.adservice.web;

import android.content.DialogInterface;

/**
 * Confirms and clears the result before dismissing, so the dismiss listener's cancelPending has
 * nothing left to cancel.
 */
class AlertOkListener implements DialogInterface.OnClickListener {
    final JsDialogHelper owner;

    AlertOkListener(JsDialogHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.pendingResult != null) {
            owner.pendingResult.confirm();
            owner.pendingResult = null;
        }
        owner.dismissDialog();
    }
}
