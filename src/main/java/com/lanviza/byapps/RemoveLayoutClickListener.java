/*
 * Click handler that detaches the given layout from the wrapper's rootLayout, closing that
 * overlay; if the layout is not a child of rootLayout, the removal changes nothing.
 */
package com.lanviza.byapps;

import android.view.View;
import android.widget.RelativeLayout;

class RemoveLayoutClickListener implements View.OnClickListener {
    final ByappsWebView webView;
    private final RelativeLayout layout;
    RemoveLayoutClickListener(ByappsWebView webView, RelativeLayout layout){
        this.webView = webView;
        this.layout = layout;
    }
    @Override
    public void onClick(View view) {
        webView.rootLayout.removeView(layout);
    }
}
