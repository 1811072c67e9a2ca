/*
 * Handles the OK button of prompt dialogs. It returns the EditText's current text to the page as
 * the prompt value, then clears pendingResult so the following dismissal cancels nothing, and
 * closes the dialog.
 */
package com.daltedex.adservice.web;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

class PromptOkListener implements DialogInterface.OnClickListener {
    final JsDialogHelper owner;

    final EditText input;

    PromptOkListener(JsDialogHelper owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface v, int which) {
        if (owner.pendingResult != null) {
            ((JsPromptResult) owner.pendingResult).confirm(input.getText().toString());
            owner.pendingResult = null;
        }
        owner.dismissDialog();
    }
}
