/*
 * On any Volley error, hides the web view's progress dialog when it is on screen and otherwise
 * ignores the error, with no message shown.
 */
package com.lanviza.byapps;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class DismissOnErrorListener implements Response.ErrorListener {

    final ByappsWebView webView;

    DismissOnErrorListener(ByappsWebView webView) {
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
