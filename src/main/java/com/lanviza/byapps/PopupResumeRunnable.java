/*
 * Posts a NestedInsetsRunnable, built around this runnable, onto the bottom menu view's message
 * queue.
 */
package com.lanviza.byapps;

class PopupResumeRunnable implements Runnable {
    final MainActivity activity;

    PopupResumeRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.bottomMenu.post(new NestedInsetsRunnable(this));
    }
}
