/*
 * Volley string callback that passes a non-empty reply to NotiSettingsActivity.loadSettingsJson;
 * an empty body leaves the screen unchanged, and a null body throws at the equals check.
 */
package com.lanviza.byapps;

class SettingsResponseListener implements com.android.volley.Response.Listener<String> {
    final NotiSettingsActivity activity;

    SettingsResponseListener(NotiSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String result) {
        handleSettingsResponse(result);
    }

    public void handleSettingsResponse(String response) {
        if (!response.equals("")) {
            activity.loadSettingsJson(response);
        }
    }
}
