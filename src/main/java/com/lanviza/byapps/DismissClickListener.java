/*
 * On click, marks the web view's window as no longer open and closes the login dialog.
 */
package com.lanviza.byapps;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final ByappsWebView webView;

    DismissClickListener(ByappsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(final View view) {
        webView.isWindowOpen = false;
        webView.loginDialog.dismiss();
    }

}
