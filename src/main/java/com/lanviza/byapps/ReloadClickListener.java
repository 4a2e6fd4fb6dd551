/*
 * On click, asks the web view to redo shopLogin("reload") and then dismisses its login dialog.
 */
package com.lanviza.byapps;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

    final ByappsWebView webView;

    ReloadClickListener(ByappsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(final View view) {
        webView.shopLogin("reload");
        webView.loginDialog.dismiss();
    }

}
