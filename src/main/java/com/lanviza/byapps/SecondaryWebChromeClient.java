package com.lanviza.byapps;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the hidden secondary web view; it keeps the platform's default behaviour.
 */
class SecondaryWebChromeClient extends WebChromeClient {

    final ByappsWebView webView;

    SecondaryWebChromeClient(ByappsWebView webView) {
        this.webView = webView;
    }
}
