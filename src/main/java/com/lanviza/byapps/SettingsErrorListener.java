/*
 * Error callback for the settings screen's requests; a failure leaves the screen and stored
 * settings as they were.
 */
package com.lanviza.byapps;

class SettingsErrorListener implements com.android.volley.Response.ErrorListener {
    final NotiSettingsActivity activity;

    SettingsErrorListener(NotiSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
    }
}
