package com.lanviza.byapps;

/**
 * Back from a page-driven pop-up, the in-app window's tab bar is placed again.
 */
class BottomMenuShowRunnable implements Runnable {

    final WebviewActivity activity;

    BottomMenuShowRunnable(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.adjustWindowInsets();
    }
}
