/*
 * Cancel-button handler that tells the owning JsDialogHelper to cancel its pending dialog.
 */
package com.daltedex.adservice.web;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final JsDialogHelper owner;

    CancelClickListener(JsDialogHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.cancelPending();
    }
}
