/*
 * Click handler for a tab button that passes the view's tag, such as "prev", "home" or "close",
 * and its position to handleTabAction; every tab view needs a non-null tag.
 */
package com.lanviza.byapps;

import android.view.View;

class TabClickListener implements View.OnClickListener {
    final ByappsWebView webView;
    private final int position;
    TabClickListener(ByappsWebView webView, int position){
        this.webView = webView;
        this.position = position;
    }
    @Override
    public void onClick(View view) {
        webView.handleTabAction(view.getTag().toString(), position);
    }
}
