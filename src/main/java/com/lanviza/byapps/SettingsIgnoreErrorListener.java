package com.lanviza.byapps;

/**
 * Error callback for the settings screen that drops every error.
 */
class SettingsIgnoreErrorListener implements com.android.volley.x {
    final NotiSettingsActivity activity;

    SettingsIgnoreErrorListener(NotiSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.android.volley.ad error) {
    }
}
