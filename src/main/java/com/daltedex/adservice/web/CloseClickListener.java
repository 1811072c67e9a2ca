/*
 * Finishes the hosting activity on a tap of the close button, bypassing page-by-page back handling
 * and the double-press confirmation.
 */
package com.daltedex.adservice.web;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final WebSearchUi webSearchUi;

    CloseClickListener(WebSearchUi webSearchUi) {
        this.webSearchUi = webSearchUi;
    }

    @Override
    public void onClick(View v) {
        webSearchUi.getActivity().finish();
    }
}
