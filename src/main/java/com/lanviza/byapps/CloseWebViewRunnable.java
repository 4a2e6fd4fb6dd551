/*
 * Runs self.close() as JavaScript in the activity's web view, with no callback for the result.
 */
package com.lanviza.byapps;

class CloseWebViewRunnable implements Runnable {
    final MainActivity activity;

    CloseWebViewRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.appWebView.evaluateJavascript("self.close()", null);
    }
}
