package com.lanviza.byapps;

/**
 * Error callback that takes no action, so a failed request is dropped.
 */
class IgnoreErrorListener2 implements com.android.volley.Response.ErrorListener {
    final MainActivity activity;

    IgnoreErrorListener2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
    }
}
