package com.lanviza.byapps;

/**
 * Hands the app log reply to the main screen, which stores and applies it.
 */
class AppLogListener implements com.android.volley.Response.Listener<String> {
    final MainActivity activity;

    AppLogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String result) {
        activity.handleAppInfoResponse(result);
    }
}
