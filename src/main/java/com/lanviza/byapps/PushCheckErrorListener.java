package com.lanviza.byapps;

/**
 * Error callback for the push check; a failed request is dropped.
 */
class PushCheckErrorListener implements com.android.volley.Response.ErrorListener {
    final MainActivity activity;

    PushCheckErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
    }
}
