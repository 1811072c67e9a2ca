/*
 * Routes a tap on the back button to WebSearchUi.onBackClicked, flagged as coming from the button
 * and not from a key.
 */
package com.daltedex.adservice.web;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final WebSearchUi webSearchUi;

    BackClickListener(WebSearchUi webSearchUi) {
        this.webSearchUi = webSearchUi;
    }

    @Override
    public void onClick(View v) {
        webSearchUi.onBackClicked(true, false);
    }
}
