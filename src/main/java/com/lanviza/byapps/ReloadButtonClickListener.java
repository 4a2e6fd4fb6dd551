/*
 * Click handler that calls shopLogin with "reload" and then closes loginDialog, leaving
 * isWindowOpen as it was.
 */
package com.lanviza.byapps;

import android.view.View;

class ReloadButtonClickListener implements View.OnClickListener {

   final ByappsWebView webView;

    ReloadButtonClickListener(ByappsWebView webView) {
        this.webView = webView;
    }
    @Override
    public void onClick(final View view) {
        webView.shopLogin("reload");
        webView.loginDialog.dismiss();
    }
   
}
