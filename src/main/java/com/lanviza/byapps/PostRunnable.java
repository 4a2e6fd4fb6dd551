package com.lanviza.byapps;

/**
 * Posts the inset adjustment through the bottom menu view, deferring it one more step.
 */
class PostRunnable implements Runnable {
    final MainActivity activity;

    PostRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.bottomMenu.post(new NestedReloadRunnable(this));
    }
}
