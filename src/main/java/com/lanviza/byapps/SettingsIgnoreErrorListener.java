/*
 * Error callback for settings requests that drops every VolleyError without notifying the activity
 * or the user.
 */
package com.lanviza.byapps;

class SettingsIgnoreErrorListener implements com.android.volley.Response.ErrorListener {
    final NotiSettingsActivity activity;

    SettingsIgnoreErrorListener(NotiSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
    }
}
