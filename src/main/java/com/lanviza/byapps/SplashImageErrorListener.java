/*
 * Error callback for the splash image request; a failure leaves the current splash image as it is.
 */
package com.lanviza.byapps;

class SplashImageErrorListener implements com.android.volley.Response.ErrorListener {
    final MainActivity activity;

    SplashImageErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
    }
}
