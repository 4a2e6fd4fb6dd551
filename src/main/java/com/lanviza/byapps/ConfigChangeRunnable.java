package com.lanviza.byapps;

/**
 * After a configuration change the in-app window is measured again for its tab bar.
 */
class ConfigChangeRunnable implements Runnable {

    final WebviewActivity activity;

    ConfigChangeRunnable(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.adjustWindowInsets();
    }
}
