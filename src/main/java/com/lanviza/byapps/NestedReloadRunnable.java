package com.lanviza.byapps;

/**
 * Second stage of PostRunnable; it adjusts the web view's window insets.
 */
class NestedReloadRunnable implements Runnable {
    final PostRunnable task;

    NestedReloadRunnable(PostRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.webView.adjustWindowInsets();
    }
}
