/*
 * Volley error listener that discards every error: the callback is empty, so a failed request
 * leaves no visible trace.
 */
package com.lanviza.byapps;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class IgnoreErrorListener implements Response.ErrorListener {

    final ByappsWebView webView;

    IgnoreErrorListener(ByappsWebView webView) {
        this.webView = webView;
    }

    // Error response
    @Override
    public void onErrorResponse(VolleyError error) {
        // Do nothing
    }//end onErrorResponse
}
