package com.daltedex.adservice.web;

/**
 * Told by the web view once, when its page first shows content (an http URL, a content height
 * over 0, no failed load).
 */
interface ContentShownListener {

    void onContentShown(String url);
}
