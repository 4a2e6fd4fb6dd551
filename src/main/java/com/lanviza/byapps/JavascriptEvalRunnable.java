/*
 * Runs the wrapper's stored script through evaluateJavascript and ignores the result;
 * ByappsWebViewClient posts it to the UI thread after a page load.
 */
package com.lanviza.byapps;

class JavascriptEvalRunnable implements  Runnable{
    final ByappsWebViewClient client;
    JavascriptEvalRunnable(ByappsWebViewClient client){
        this.client = client;
    }
    @Override
    public void run() {
        client.webView.webView.evaluateJavascript(client.webView.scriptSource, null);
    }
}
