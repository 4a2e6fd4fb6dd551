package com.lanviza.byapps;

/**
 * Opens the start pop-up banner the app log reply gave.
 */
class StartPopupRunnable implements Runnable {
    final MainActivity activity;

    StartPopupRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.openPopBanner(activity.spopIdx, activity.spopUrl, activity.spopImg, "https://api2.appservice.example/API5.0/app_popup.php");
    }
}
