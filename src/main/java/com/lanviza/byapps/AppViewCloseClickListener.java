package com.lanviza.byapps;

import android.view.View;

/**
 * Close button over a page's new window: removes the window.
 */
class AppViewCloseClickListener implements View.OnClickListener {

    final ByappsWebView webView;

    AppViewCloseClickListener(ByappsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        webView.hideAppView();
    }
}
