/*
 * Main-thread state machine for the controller's views. Callers set nextState (and errorType for
 * errors) and send an empty message; handleMessage applies that state once and sets the visibility
 * of the web view, loading, error and progress views to match. The loading state shows the
 * spinner. The error state hides the page and chooses the message and retry button by errorType.
 * The success state reveals the page and fades it in.
 */
package com.daltedex.adservice.web;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.daltedex.adservice.util.LoadingAnimator;

class WebSearchHandler extends Handler {
    final WebSearchController fragment;

    WebSearchHandler(WebSearchController fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Stops when detached, when no state is pending or when it is already applied, so
        // duplicate messages change nothing.
        if (fragment.getActivity() == null || fragment.currentState == fragment.nextState || fragment.nextState == WebSearchController.STATE_NONE) {
            return;
        }
        fragment.currentState = fragment.nextState;
        // Consuming the request lets a later message with no new state stop early.
        fragment.nextState = WebSearchController.STATE_NONE;

        switch (fragment.currentState) {
            case WebSearchController.STATE_LOADING:
                fragment.webView.setVisibility(View.INVISIBLE);
                fragment.errorContainer.setVisibility(View.INVISIBLE);
                fragment.loadingContainer.setVisibility(View.VISIBLE);
                LoadingAnimator.startSpinning(fragment.loadingAnimation);
                break;

            case WebSearchController.STATE_ERROR:
                fragment.webView.setVisibility(View.INVISIBLE);
                fragment.progressBar.setVisibility(View.GONE);
                fragment.errorContainer.setVisibility(View.VISIBLE);
                fragment.loadingContainer.setVisibility(View.INVISIBLE);
                fragment.webviewContainer.setVisibility(View.INVISIBLE);
                // Only ERROR_EMPTY_DATA hides the retry button and the no-network view; any other
                // errorType, including -1, is shown as a load failure.
                switch (fragment.errorType) {
                    case WebSearchController.ERROR_LOAD_FAILED:
                        fragment.noNetworkView.setVisibility(View.VISIBLE);
                        fragment.retryButton.setVisibility(View.VISIBLE);
                        fragment.errorHintText.setText(fragment.failedMessageId);
                        break;
                    case WebSearchController.ERROR_EMPTY_DATA:
                        fragment.noNetworkView.setVisibility(View.INVISIBLE);
                        fragment.retryButton.setVisibility(View.INVISIBLE);
                        fragment.errorHintText.setText(fragment.emptyMessageId);
                        break;
                    default:
                        fragment.noNetworkView.setVisibility(View.VISIBLE);
                        fragment.retryButton.setVisibility(View.VISIBLE);
                        fragment.errorHintText.setText(fragment.failedMessageId);
                        break;
                }
                LoadingAnimator.stopSpinning(fragment.loadingAnimation);
                break;

            case WebSearchController.STATE_SUCCESS:
                fragment.webView.setVisibility(View.VISIBLE);
                fragment.webviewContainer.setVisibility(View.VISIBLE);
                fragment.errorContainer.setVisibility(View.INVISIBLE);
                fragment.loadingContainer.setVisibility(View.INVISIBLE);
                LoadingAnimator.stopSpinning(fragment.loadingAnimation);
                fragment.fadeInWebView();
                // Without a fallback URL, overscroll and the vertical fading edge are turned off
                // for the page.
                if (fragment.fallbackUrl == null) {
                    fragment.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    fragment.webView.setVerticalFadingEdgeEnabled(false);
                }
                break;
        }
    }
}
