package com.daltedex.adservice.web;

/**
 * Single-method callback, so a lambda can implement it.
 */
interface UrlSelectListener {

    void onUrlSelected(String url);
}
