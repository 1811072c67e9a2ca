package com.daltedex.adservice.web;

import android.content.DialogInterface;

class DismissCloseListener implements DialogInterface.OnDismissListener {

    final JsDialogHelper owner;

    DismissCloseListener(JsDialogHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.cancelPending();
    }
}
