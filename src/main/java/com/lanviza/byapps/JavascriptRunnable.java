/*
 * Holds the web view of whichever screen built it and a script, and when run evaluates that script
 * there, dropping its result.
 */
package com.lanviza.byapps;

import android.webkit.WebView;

/**
 * Runs a byapps://js_ script in the screen's web view.
 */
class JavascriptRunnable implements Runnable {
    /**
     * Read once at construction, so a later change to the activity's webView field does not reach
     * this task.
     */
    private final WebView webView;
    private final String script;

    JavascriptRunnable(MainActivity activity, String script) {
        this.webView = activity.webView;
        this.script = script;
    }

    JavascriptRunnable(WebviewActivity activity, String script) {
        this.webView = activity.webView;
        this.script = script;
    }

    @Override
    public void run() {
        webView.evaluateJavascript(script, null);
    }
}
