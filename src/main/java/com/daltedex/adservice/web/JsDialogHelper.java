/*
 * Shows one native dialog at a time for a page's alert, confirm and prompt calls and keeps its
 * JsResult in pendingResult until it is answered. Each show method first cancels any earlier
 * pending result and closes its dialog. The OK listeners confirm the result and null pendingResult
 * before dismissing. Any other dismissal goes through CancelOnDismissListener to cancelPending,
 * which cancels the result so the page script can continue.
 */
package com.daltedex.adservice.web;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

class JsDialogHelper {

    Context context;
    JsResult pendingResult;
    AlertDialog dialog;

    public JsDialogHelper(Context context) {
        this.context = context;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

    }

    public void showAlert(WebView view, String url, String message, JsResult result) {

        // An unanswered earlier dialog is cancelled, not confirmed, before this one takes its
        // place in pendingResult and dialog.
        cancelPending();

        pendingResult = result;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new ConfirmOkListener(this));
        builder.setOnDismissListener(new CancelOnDismissListener(this));
        dialog = builder.create();
        dialog.show();
    }

    public void showPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        cancelPending();

        pendingResult = result;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage(message);

        // The input is prefilled with the page's default value, with the cursor placed at its
        // start.
        EditText input = new EditText(view.getContext());
        input.setSingleLine();
        input.setText(defaultValue);
        input.setSelection(0);
        builder.setView(input);

        builder.setPositiveButton(android.R.string.ok, new PromptOkListener(this, input));
        builder.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));
        builder.setOnDismissListener(new CancelOnDismissListener(this));

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Cancelling tells the page the dialog was declined: confirm then yields false and prompt
     * yields null. It is harmless with nothing pending, and it always ends by closing the current
     * dialog.
     */
    public void cancelPending() {
        if (pendingResult != null) {
            pendingResult.cancel();
            pendingResult = null;
        }

        dismissDialog();
    }

    public void showConfirm(WebView view, String url, String message, JsResult result) {

        cancelPending();

        pendingResult = result;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new ConfirmOkListener(this));
        builder.setOnDismissListener(new CancelOnDismissListener(this));

        dialog = builder.create();
        dialog.show();
    }
}
