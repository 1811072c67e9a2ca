/*
 * Forwards page-level browser callbacks to the shared WebSearchController. JavaScript alert,
 * confirm and prompt calls go to jsDialogHelper, and progress and titles go to the controller's
 * fields and views. File inputs start an image chooser whose callback is stored through
 * controller.callback. Console messages are consumed and dropped.
 */
package com.daltedex.adservice.web;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class SearchWebChromeClient extends WebChromeClient {
    final WebSearchController controller;

    SearchWebChromeClient(WebSearchController controller) {
        this.controller = controller;
    }

    public void openFileChooser(ValueCallback uploadFile) {
        controller.callback.setFileChooserCallback(uploadFile);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        controller.getActivity().startActivityForResult(Intent.createChooser(intent, "选择"), 3);
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        controller.callback.setFileChooserCallback(uploadMsg);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        controller.getActivity().startActivityForResult(Intent.createChooser(intent, "选择"), 3);
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
        controller.callback.setFileChooserCallback(uploadMsg);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        controller.getActivity().startActivityForResult(Intent.createChooser(intent, "选择"), 3);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (controller.jsDialogHelper != null) {
            controller.jsDialogHelper.showAlert(view, url, message, result);
        } else {
            result.cancel();
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (controller.jsDialogHelper != null) {
            controller.jsDialogHelper.showConfirm(view, url, message, result);
        } else {
            result.cancel();
        }
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              JsPromptResult result) {
        if (controller.jsDialogHelper != null) {
            controller.jsDialogHelper.showPrompt(view, url, message, defaultValue, result);
        } else {
            result.cancel();
        }
        return true;
    }

    @Override
    public void onProgressChanged(final WebView view, final int newProgress) {
        // The value is stored before updateProgress runs, and it ranges from 0 to 100.
        controller.loadProgress = newProgress;

        controller.updateProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(final WebView view, final String title) {
        // In browser mode titles are ignored here, but onPageFinished still sets them on KitKat
        // and later.
        if (controller.browserMode || TextUtils.isEmpty(title) || title.equals("找不到网页")) {
            return;
        }

        controller.pageTitle = title;

        controller.setTitleText(controller.pageTitle);
    }
}
