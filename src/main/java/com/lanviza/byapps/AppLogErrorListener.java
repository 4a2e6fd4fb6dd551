package com.lanviza.byapps;

/**
 * Error callback for the app log; a failed request is dropped.
 */
class AppLogErrorListener implements com.android.volley.Response.ErrorListener {
    final MainActivity activity;

    AppLogErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
    }
}
