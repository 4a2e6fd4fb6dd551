/*
 * Exposes callAPI to page JavaScript. Those calls arrive off the UI thread, so each one is posted
 * to the WebView as a JsCallRunnable.
 */
package com.lanviza.byapps;

import android.webkit.JavascriptInterface;

final class JsBridge {

    final ByappsWebView webView;

    JsBridge(ByappsWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void callAPI(final String eventType, final String params) {
        webView.webView.post(new JsCallRunnable(this, eventType, params));
    }    
    
}
