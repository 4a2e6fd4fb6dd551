package com.lanviza.byapps;

/**
 * Error callback for the pop-up log; a failed request is dropped.
 */
class PopLogErrorListener implements com.android.volley.Response.ErrorListener {
    final MainActivity activity;

    PopLogErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
    }
}
