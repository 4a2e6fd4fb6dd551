package com.lanviza.byapps;

/**
 * Second stage of PopupResumeRunnable; it adjusts the web view's window insets.
 */
class NestedInsetsRunnable implements Runnable {
    final PopupResumeRunnable task;

    NestedInsetsRunnable(PopupResumeRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.webView.adjustWindowInsets();
    }
}
