package com.lanviza.byapps;

import java.util.TimerTask;

/**
 * Progress bar tick (every 10 ms while a page loads). The timer runs off the UI thread, so each
 * step is taken on it.
 */
class ProgressTimerTask extends TimerTask {

    final ByappsWebView webView;

    ProgressTimerTask(ByappsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.handler.post(new Runnable() {
            @Override
            public void run() {
                webView.updateProgress();
            }
        });
    }
}
