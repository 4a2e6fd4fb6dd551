package com.lanviza.byapps;

/**
 * Asks the page's new window to close itself by script; no result callback is given.
 */
class SelfCloseRunnable implements Runnable {

    final WebviewActivity activity;

    SelfCloseRunnable(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.appWebView.evaluateJavascript("self.close()", null);
    }
}
