/*
 * Runnable that asks the activity's web view wrapper to recompute its window insets when run.
 */
package com.lanviza.byapps;

class ConfigurationChangeRunnable implements Runnable {
    final MainActivity activity;

    ConfigurationChangeRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.adjustWindowInsets();
    }
}
