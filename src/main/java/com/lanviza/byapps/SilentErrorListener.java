package com.lanviza.byapps;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Drops failures completely: no dialog is closed and nothing is shown.
 */
class SilentErrorListener implements Response.ErrorListener {

    final ByappsWebView webView;

    SilentErrorListener(ByappsWebView webView) {
        this.webView = webView;
    }

    // Error response, ignored
    @Override
    public void onErrorResponse(VolleyError error) {
    }//end onErrorResponse
}
