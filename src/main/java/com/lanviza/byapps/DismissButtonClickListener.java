/*
 * Click handler that clears isWindowOpen on the web view and then dismisses its loginDialog.
 */
package com.lanviza.byapps;

import android.view.View;

class DismissButtonClickListener implements View.OnClickListener {

    final ByappsWebView webView;

    DismissButtonClickListener(ByappsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(final View view) {
        webView.isWindowOpen = false;
        webView.loginDialog.dismiss();
    }

}
