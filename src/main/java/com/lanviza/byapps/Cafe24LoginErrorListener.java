package com.lanviza.byapps;

/**
 * Error callback for the auto login; a failed request is dropped.
 */
class Cafe24LoginErrorListener implements com.android.volley.Response.ErrorListener {
    final MainActivity activity;

    Cafe24LoginErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
    }
}
