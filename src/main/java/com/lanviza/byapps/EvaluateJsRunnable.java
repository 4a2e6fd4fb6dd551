package com.lanviza.byapps;

/**
 * Runs a script in the page on the UI thread; no result callback is given.
 */
class EvaluateJsRunnable implements Runnable {

    final ByappsWebView webView;
    private final String jsCall;

    EvaluateJsRunnable(ByappsWebView webView, String jsCall) {
        this.webView = webView;
        this.jsCall = jsCall;
    }

    @Override
    public void run() {
        webView.webView.evaluateJavascript(jsCall, null);
    }
}
