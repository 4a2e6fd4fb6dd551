/*
 * Click handler for a ByappsWebView button: when homeAddress contains the app finish popup path,
 * it calls finishPopup; otherwise it calls closeWebview.
 */
package com.lanviza.byapps;

import android.view.View;

class WebViewButtonClickListener implements View.OnClickListener {
    final ByappsWebView view;

    WebViewButtonClickListener(ByappsWebView webView) {
        this.view = webView;
    }

    @Override
    public void onClick(View v) {
        if (view.homeAddress.contains("/API5.0/app_finish_popup.php")) {
            view.finishPopup();
        } else {
            view.closeWebview();
        }
    }
}
