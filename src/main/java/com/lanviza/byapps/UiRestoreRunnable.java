package com.lanviza.byapps;

/**
 * After the system bars change, the window is measured again for the tab bar.
 */
class UiRestoreRunnable implements Runnable {

    final UiVisibilityListener listener;

    UiRestoreRunnable(UiVisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.webView.adjustWindowInsets();
    }
}
