/*
 * Click handler for a popup. It first opens the given action name through openUrl with an empty
 * second argument, then removes the popup layout from rootLayout, so navigation starts before the
 * popup disappears.
 */
package com.lanviza.byapps;

import android.view.View;
import android.widget.RelativeLayout;

class RemoveViewAndNotifyListener implements View.OnClickListener {
    final ByappsWebView webView;
    private final String actionName;
    private final RelativeLayout popupLayout;
    RemoveViewAndNotifyListener(ByappsWebView webView, String actionName, RelativeLayout popupLayout){
        this.webView = webView;
        this.actionName = actionName;
        this.popupLayout = popupLayout;
    }
    @Override
    public void onClick(View v) {
        webView.openUrl(actionName, "");
        webView.rootLayout.removeView(popupLayout);
    }
}
