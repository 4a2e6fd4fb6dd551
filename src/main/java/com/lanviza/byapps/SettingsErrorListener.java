package com.lanviza.byapps;

/**
 * Error callback for settings requests; failures are ignored.
 */
class SettingsErrorListener implements com.android.volley.x {
    final NotiSettingsActivity activity;

    SettingsErrorListener(NotiSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.android.volley.ad error) {
    }
}
