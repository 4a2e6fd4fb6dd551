/*
 * Click handler that dismisses the ByappsWebView's message dialog, which it reads when the click
 * happens rather than at construction.
 */
package com.lanviza.byapps;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
    final ByappsWebView webView;
    DismissDialogClickListener(ByappsWebView webView){
        this.webView = webView;
    }
    @Override
    public void onClick(View view) {
        webView.messageDialog.dismiss();
    }
}
