package com.lanviza.byapps;

/**
 * Web view client of the extra web views (the hidden secondary view and a page's new window): the
 * links they load are routed like the main view's, its commands acting on the main view.
 */
class SecondaryWebViewClient extends BaseWebViewClient {

    final ByappsWebView webView;

    SecondaryWebViewClient(ByappsWebView parentView, ByappsWebView webView) {
        super(parentView);
        this.webView = webView;
    }
}
