package com.lanviza.byapps;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull to refresh reloads the page; the page's finish ends the refresh (pendingLoad).
 */
class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final ByappsWebView webView;

    SwipeRefreshListener(ByappsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onRefresh() {
        webView.pendingLoad = true;
        webView.reload();
    }
}
