package com.lanviza.byapps;

/**
 * Error callback for the push state report; a failed request is dropped.
 */
class PushStateErrorListener implements com.android.volley.Response.ErrorListener {
    final MainActivity activity;

    PushStateErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
    }
}
