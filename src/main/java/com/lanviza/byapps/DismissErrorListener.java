/*
 * Volley error callback that only closes the web view's progress dialog if it is showing. The
 * error itself is neither shown to the user nor retried.
 */
package com.lanviza.byapps;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class DismissErrorListener implements Response.ErrorListener {

    final ByappsWebView webView;

    DismissErrorListener(ByappsWebView webView) {
        this.webView = webView;
    }

    // Error response
    @Override
    public void onErrorResponse(VolleyError error) {
        if (webView.progressDialog.isShowing()) {
            webView.progressDialog.dismiss();
        }//end if
    }//end onErrorResponse
}
