/*
 * Static helpers that build and show simple alert dialogs with a fixed title. showMessage has a
 * single dismiss button. showConfirm has confirm and cancel buttons whose behaviour the caller
 * supplies. showMessage rejects a null context or text by logging an exception instead of showing
 * anything; showConfirm does no such check.
 */
package com.daltedex.adservice.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil

{
    private static final String TITLE_TEXT = "提示";
    private static final String CONFIRM_TEXT = "确定";
    private static final String CANCEL_TEXT = "取消";

    public static void showMessage(Context context, String content)
    {
        // Logs and returns rather than letting AlertDialog.Builder fail on a null context.
        if (context == null || content == null)
        {
            AdLog.logException(new Exception("context or message is null"));

            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(TITLE_TEXT);
        builder.setMessage(content);
        builder.setPositiveButton(CONFIRM_TEXT, new DismissClickListener());
        builder.show();
    }

    public static void showConfirm(Context context, String content,
                                   DialogInterface.OnClickListener confirmListener,
                                   DialogInterface.OnClickListener cancelListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(TITLE_TEXT);
        builder.setMessage(content);
        builder.setPositiveButton(CONFIRM_TEXT, confirmListener);
        // The cancel listener is passed straight through; a null listener gives a button that only
        // closes the dialog.
        builder.setNegativeButton(CANCEL_TEXT, cancelListener);
        builder.show();
    }
}
