package com.lanviza.byapps;

/**
 * Posts the login form into the main web view. A clickType other than "reload" is the page the
 * login was asked for; the main screen opens it when it is shown again.
 */
class DelayedLoadRunnable implements Runnable {
    final MainActivity activity;
    private final String clickType;
    private final String runUrl;
    private final String postData;

    DelayedLoadRunnable(MainActivity activity, String clickType, String runUrl, String postData) {
        this.activity = activity;
        this.clickType = clickType;
        this.runUrl = runUrl;
        this.postData = postData;
    }

    @Override
    public void run() {
        activity.webView.postUrl(runUrl, postData.getBytes());
        if (!clickType.equals("reload")) {
            MainActivity.pendingUrl = clickType;
        }
    }
}
