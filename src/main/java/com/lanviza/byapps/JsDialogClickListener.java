package com.lanviza.byapps;

import android.view.View;
import android.webkit.JsResult;

/**
 * Button of a script alert/confirm dialog: closes it and answers the page (OK or cancel).
 */
class JsDialogClickListener implements View.OnClickListener {

    final ByappsWebView webView;
    private final JsResult result;
    private final boolean confirm;

    JsDialogClickListener(ByappsWebView webView, JsResult result, boolean confirm) {
        this.webView = webView;
        this.result = result;
        this.confirm = confirm;
    }

    @Override
    public void onClick(View v) {
        webView.confirmDialog.dismiss();
        if (confirm) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
