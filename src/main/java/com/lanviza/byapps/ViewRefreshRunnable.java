/*
 * Runnable whose only work is to call adjustWindowInsets on the web view when it runs.
 */
package com.lanviza.byapps;

class ViewRefreshRunnable implements Runnable {

    final ByappsWebView webView;

    ViewRefreshRunnable(ByappsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.adjustWindowInsets();
    }
    
}
