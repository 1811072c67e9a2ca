/*
 * Holds a search host and a web view, plus a set of package-name, resource-type, key and
 * request-code constants. The class defines only the constructor, which stores both references
 * without checking either for null.
 */
package com.daltedex.adservice.web;

import android.webkit.WebView;

class WebSearchBridge {

    public static final String DIALER_PACKAGE = "com.daltedex.smartdialer";
    public static final int TAG_LIMIT = 32;
    public static final int DEFAULT_FLAG = 1;
    private static final String RES_TYPE_STRING = "string";
    private static final String RES_TYPE_INTEGER = "integer";
    private static final String RES_TYPE_BOOLEAN = "boolean";
    private static final String RES_TYPE_LONG = "long";
    private static final String WEB_SEARCH_IMAGES_KEY = "web_search_images";
    private static final String JS_INTERFACE_NAME = "WebSearchJavascriptInterface";
    public static final String SMS_TYPE = "sms";
    public static final int REQUEST_CODE = 5721;

    private WebSearchHost host;
    private WebView webView;
    public WebSearchBridge(WebSearchHost hostFrag, WebView webView) {
        this.webView = webView;
        this.host = hostFrag;
    }
}
